/*
 * Produces a bank remittance file for a set of boletos and records it. The receiving method names
 * a generator class that is loaded by reflection. After optional apportionment and boleto
 * validation, the generator writes the file and the boleto manager registers the boletos as sent.
 * The file is then stored with a history row and one item per boleto. The receiving method's
 * integration flag decides which temporary file is used and how registration is done.
 */
package financeiro.manager.impl.boleto;

import base.manager.storage.StorageManager;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.storage.StorageFile;
import base.util.validate.Validate;

import financeiro.boleto.remessa.AbstractArquivoRemessa;
import financeiro.gui.cadastros.FrameCadastroRemessaBoleto;
import financeiro.manager.BoletoManager;
import financeiro.manager.boleto.BoletoRemessaManager;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.boleto.remessa.RemessaHistorico;
import financeiro.persistencia.tables.boleto.remessa.RemessaHistoricoItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jboleto.remessa.Remessa;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class BoletoRemessaManagerImpl extends ObjectManagerImpl implements BoletoRemessaManager {

	public BoletoRemessaManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public RMIFile gerarRemessaBancaria(MetodoRecebimento mr, ArrayList<BoletoRemessa> boletos, boolean isRemessaAlteracao, boolean isValidaRemessa, Usuario usuario) throws RemoteException, GenericException {
		BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		AbstractArquivoRemessa generator = null;
		try {
			// The class name comes from the receiving method, and the class needs a public
			// no-argument constructor; any load or cast failure is reported with that name.
			generator = (AbstractArquivoRemessa) getClass().getClassLoader().loadClass(mr.getClassArquivoRemessa()).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException("Não foi possível carregar a classe para processar o arquivo da remessa [" + mr.getClassArquivoRemessa() + "]");
		}

		// Both apportionment messages are computed before either is checked, and the physical-unit
		// message is thrown first when both are non-empty.
		if (generator.validaRemessaRateio()) {
			String msgValidaUF = bm.validaBoletoRateioUnidadeFisica(boletos);
			String msgValidaRateio = bm.validaBoletoRateio100(boletos, mr.getClassArquivoRemessa());
			if (!msgValidaUF.isEmpty()) {
				throw new GenericException(msgValidaUF);
			}
			if (!msgValidaRateio.isEmpty()) {
				throw new GenericException(msgValidaRateio);
			}
		}

		// A failed validation returns null before any file is written or any boleto registered.
		if (isValidaRemessa) {
			if (!FrameCadastroRemessaBoleto.validarBoletosRemessa(generator, boletos, mr, null, false, false)) {
				return null;
			}
		}

		Remessa remessa = bm.findConfigRemessa(mr, usuario);
		if (remessa == null) {
			throw new GenericException("Não foi possível carregar a classe da remessa [" + mr.getClassArquivoRemessa() + "].");
		}

		// The recalculated list replaces the input for everything below, including registration
		// and the history item count.
		boletos = bm.calculaInstrucoesBoletoRemessa(boletos, usuario);

		File file = null;
		try {
			// With the integration flag at 1 a uniquely named temporary file is used and then
			// deleted in finally; otherwise the remittance's own file name in the system temp
			// directory is used, an existing file of that name is replaced, and the file is kept.
			if (Validate.eq(mr.getIntegradoNexxera(), 1)) {
				file = File.createTempFile("REM" + mr.getIdMetodoRecebimento(), ".REM");
			} else {
				File parent = new File(System.getProperty("java.io.tmpdir"));
				file = new File(parent, remessa.getFileName());
				if (file.exists()) {
					FileUtils.deleteQuietly(file);
					file.createNewFile();
				}
			}
			// The date is captured once and passed to whichever registration path runs.
			Date dataRemessa = DateUtil.getSQLDate();
			generator.gerarArquivoRemessa(file, boletos, remessa, isRemessaAlteracao);

			// Integrated methods register the boletos from the written file's lines, the others by
			// file name.
			if (Validate.eq(mr.getIntegradoNexxera(), 1)) {
				// The file is read back in the single-byte charset the generator wrote it with.
				List<String> list = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
				bm.registrarBoletosNexxera(boletos, list, mr, dataRemessa, usuario);
			} else {
				bm.registrarBoletosRemessaBancaria(boletos, dataRemessa, file.getName(), usuario);
			}

			RMIFile retorno = new RMIFile(file);
			// The backup runs in its own transaction after registration; if it fails,
			// GenericException is thrown and the caller receives no file.
			gravarBackupRemessaBancaria(retorno, file.getName(), mr.getIdMetodoRecebimento(), boletos, usuario);
			return retorno;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		} finally {
			if (file != null && Validate.eq(mr.getIntegradoNexxera(), 1)) {
				FileUtils.deleteQuietly(file);
			}
		}
	}

	/**
	 * Opens its own transaction, takes a history id, uploads the file, then inserts the storage
	 * record, the history row and one item per boleto before committing.
	 */
	private void gravarBackupRemessaBancaria(RMIFile remessa, String filename, Integer idMetodoRecebimento, ArrayList<BoletoRemessa> boletos, Usuario usuario) throws GenericException, RemoteException {
		Transaction trxx = DataModulo.newTransaction();
		StorageManager stgm = ObjectManagerServerCache.getInstance().newInstance(StorageManager.class);
		StorageFile uploadedFile = null;
		try {
			trxx.startTransaction();
			RemessaHistorico rh = new RemessaHistorico();
			rh.setIdRemessaHistorico(getGen(rh, trxx));

			// For history id 42 and file CB0101.REM the stored name is RBH_42_, then a random
			// UUID, then -REM, since getExtension returns the extension without its dot.
			String pattern = "RBH_" + rh.getIdRemessaHistorico() + "_" + UUID.randomUUID().toString() + "-" + FilenameUtils.getExtension(filename);
			rh.setIdMetodoRecebimento(idMetodoRecebimento);
			rh.setNomeArquivoRemessa(filename);
			rh.setNomeArquivoDisco(pattern);
			rh.setQtdeBoletos(boletos.size());
			rh.setDadosBasicos(usuario, true);
			rh.setId_org(usuario.getId_org());

			uploadedFile = stgm.uploadFilesS3V2(rh, remessa, usuario);
			// Only the status REMOTO counts as a successful upload; any other status aborts with
			// the storage's status and reason.
			if (!"REMOTO".equals(uploadedFile.getStatus())) {
				throw new GenericException("Erro ao enviar arquivo: Status: " + uploadedFile.getStatus() + " - Erro: " + uploadedFile.getMotivoInconsistencia());
			}
			uploadedFile = stgm.insertStorageFile(uploadedFile, rh, usuario, trxx);

			trxx.insert(rh, usuario);

			ArrayList<RemessaHistoricoItem> itens = new ArrayList<>(0);
			for (BoletoRemessa b : boletos) {
				RemessaHistoricoItem item = new RemessaHistoricoItem();
				item.setIdRemessaHistorico(rh.getIdRemessaHistorico());
				item.setIdBoleto(b.getIdBoleto());
				item.setDadosBasicos(usuario, true);
				itens.add(item);
			}
			// The items are handed to bulkInsert with a batch size of 500, inside the same
			// transaction as the history row.
			bulkInsert(itens, trxx, 500, usuario);

			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The upload is undone before the database rollback; failures in either undo are
				// only printed, so the original error is the one rethrown.
				stgm.rollbackTransactionFile(uploadedFile, usuario);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

}
