/*
 * Stores boleto remittance files and bank return files for payment methods flagged as
 * Nexxera-integrated. gerarRemessaBancaria loads the method's remittance generator by class name
 * and validates the boletos. It then computes their instructions through BoletoManagerImpl, writes
 * a temporary .REM file and registers the file's lines through that manager.
 * verificarNovosRetornosBancarios scans the Nexxera inbox: each "cob*.ret" file goes to the
 * private import, which stores it as a pending RETORNO BoletoArquivo and moves it to the readbox.
 * Each "ext*.ret" file is moved to the statements readbox. removerInformacoesRegistro clears
 * remittance data from open boletos. Database work runs in one Transaction that is rolled back on
 * any exception and closed in finally.
 */
package financeiro.manager.impl.nexxera;

import base.manager.config.ApplicationBaseManager;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.boleto.remessa.AbstractArquivoRemessa;
import financeiro.gui.cadastros.FrameCadastroRemessaBoleto;
import financeiro.manager.BoletoManager;
import financeiro.manager.impl.BoletoManagerImpl;
import financeiro.manager.nexxera.NexxeraManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.BoletoLiberacao;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.FileUtils;
import org.jboleto.remessa.Remessa;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NexxeraManagerImpl extends ObjectManagerImpl implements NexxeraManager {

	public NexxeraManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public void doEnviarNotificacaoNexxera(MetodoRecebimento metodo, String tipoNotificacao, Usuario usuarioProcessamento, String descricao) throws RemoteException, GenericException {
	}

	@Override
	public void doEnviarNotificacaoNexxera(MetodoRecebimento metodo, String tipoNotificacao, Usuario usuarioProcessamento, String descricao, BoletoArquivo ba) throws RemoteException, GenericException {
	}

	@Override
	public void removerInformacoesRegistro(List<BoletoLiberacao> boletos, Usuario usuario) throws RemoteException, GenericException {
		// An empty list or a user without an id ends the call before a transaction is opened, so
		// nothing is read or written.
		if (Validate.isEmpty(boletos)) {
			return;
		}
		if (usuario==null || usuario.getIdUsuario()==null) {
			return;
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			// The IN list is built from each element's idBoleto. The ABERTO status on the example
			// bean and the extra where clause limit the update to open boletos of integrated
			// methods, and coalesce counts a null integrado_nexxera flag as 0.
			String ids = StringUtil.commafyIds(boletos, "idBoleto");
			Boleto bol = new Boleto();
			bol.setStatus(Boleto.ABERTO);
			String where = " coalesce(mr.integrado_nexxera, 0) = 1 and b.id_boleto in ("+ids+") ";
			@SuppressWarnings("unchecked")
			ArrayList<Boleto> ajustar = (ArrayList<Boleto>) super.findByOthersFields(bol, trxx, usuario, where, null, null);

			// Every matching boleto loses its file id, remittance date and file reference inside
			// the same transaction, so one failed update rolls back all of them.
			for (Boleto b : ajustar) {
				b.setIdBoletoArquivo(null);
				b.setDataRemessa(null);
				b.setArquivoRemessa(null);
				b.setDadosBasicos(usuario, false);				
				trxx.update(b, usuario);
			}
			
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// A failed rollback is only printed, and the original exception is the one wrapped and
			// thrown.
			throw new GenericException(e);
		} finally {
			try {
				// Because this runs in finally, a GenericException thrown here replaces any
				// exception already leaving the catch block.
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void gerarRemessaBancaria(ArrayList<BoletoRemessa> boletos, MetodoRecebimento mr, Usuario usuario) throws GenericException, IOException {
		if (Validate.isEmpty(boletos)) {
			return;
		}
		// A method whose integrado flag is not 1 produces no file and raises no error.
		if (!Validate.eq(mr.getIntegradoNexxera(), 1)) {
			return;
		}
		
		AbstractArquivoRemessa generator = null;
		try {
			// The stored class name must name an AbstractArquivoRemessa subclass with an
			// accessible no-argument constructor; any loading or instantiation failure is wrapped
			// in GenericException.
			generator = (AbstractArquivoRemessa) this.getClass().getClassLoader().loadClass(mr.getClassArquivoRemessa()).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		if (!FrameCadastroRemessaBoleto.validarBoletosRemessa(generator, boletos, mr, null, true, false)) {
			return;
		}
		
		// Reloaded by primary key, so the remittance config, class name and id used below come
		// from the stored record rather than from the caller's copy.
		MetodoRecebimento mrRefresh = super.findByOnlyPrimaryKey(mr, usuario);
		
		BoletoManagerImpl bm = (BoletoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		
		Remessa remessa = bm.findConfigRemessa(mrRefresh, usuario);
		if (remessa == null){
			throw new GenericException("Não foi possível carregar a classe da remessa [" + mrRefresh.getClassArquivoRemessa() + "].");
		}
			
		// The list is replaced by the manager's result, and both the generator and the
		// registration use that returned list.
		boletos = bm.calculaInstrucoesBoletoRemessa(boletos, usuario);
		
		// The temp name starts with "REM" plus the method id, for example "REM7…REM" for id 7. It
		// is created outside the try, so the finally only deletes a file that exists, on success
		// or failure.
		File file = File.createTempFile("REM"+mrRefresh.getIdMetodoRecebimento(), ".REM");
		try {
		Date dataRemessa = DateUtil.getSQLDate();
		
		generator.gerarArquivoRemessa(file,	boletos, remessa, false);
		
		// Lines are read back in the single-byte charset the generator wrote them with.
		List<String> list = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		// Registration gets the lines rather than the file because the file is deleted in finally.
		// The notification uses the file name, so it must run before the delete.
		BoletoArquivo boletoArquivo = bm.registrarBoletosNexxera(boletos, list, mrRefresh, dataRemessa, usuario);
		
		doEnviarNotificacaoNexxera(mr, "NOVA_REMESSA", usuario, "Remessa '"+file.getName()+"' aguardando envio pelo Nexxera", boletoArquivo);
		} finally {
			file.delete();
		}
		
	}

	@Override
	public void gravarArquivoRetornoBancario(File arquivoRetorno) throws RemoteException, GenericException {
		gravarArquivoRetornoBancario(arquivoRetorno, false);
	}

	@Override
	public void verificarNovosRetornosBancarios() throws RemoteException, GenericException, IOException {
		// listFiles returns null when the directory cannot be listed, which the null check turns
		// into "no returns". Each file is imported with the duplicate-name check on.
		File diretorio = new File(applicationManager.getApplicationServerObjectInstance().getDiretorioNexxeraInbox());
		File[] retornos = diretorio.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && f.getName().startsWith("cob") && f.getName().endsWith(".ret");
			}
		});
		if (retornos!=null && retornos.length>0) {
			for (File retorno : retornos) {
				gravarArquivoRetornoBancario(retorno, true);
			}
		}

		// The statement files are listed after the return files have been moved. The destination
		// is the setting's text joined directly to the file name, so that setting needs a trailing
		// separator. An IOException from moveFile stops the loop and leaves the remaining files in
		// the inbox.
		diretorio = new File(applicationManager.getApplicationServerObjectInstance().getDiretorioNexxeraInbox());
		File[] extratos = diretorio.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && f.getName().startsWith("ext") && f.getName().endsWith(".ret");
			}
		});
		if (extratos==null || extratos.length==0) {
			return;
		}
		
		for (File file : extratos) {
			FileUtils.moveFile(file, new File(applicationManager.getApplicationServerObjectInstance().getDiretorioNexxeraReadboxExtratos() + file.getName()));
		}
	}
	
	/**
	 * Set when the instance is built from the server cache; both inbox scanning and the import
	 * read their directories from it.
	 */
	private final ApplicationBaseManager applicationManager = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
	
	private void gravarArquivoRetornoBancario(File arquivoRetorno, boolean isVerificarExistente) throws RemoteException, GenericException {
		System.out.println("NexxeraManagerImpl.gravarArquivoRetornoBancario() -"+arquivoRetorno);
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			// The lookup takes a method with integradoNexxera = 1 and a processing user. When none
			// exists, the import returns without storing anything and the file stays in the inbox.
			MetodoRecebimento mr = new MetodoRecebimento();
			mr.setIntegradoNexxera(1);

			mr = super.findByPrimaryKey(mr, null, " mr.nexxera_id_usuario_processamento is not null ");
			if (mr == null || mr.getIdMetodoRecebimento()==null) {
				return;
			}

			// The method's processing user is the user for the duplicate lookup, the insert, the
			// audit data and the notification.
			Usuario usuario = new Usuario();
			usuario.setIdUsuario(mr.getNexxeraIdUsuarioProcessamento());
			usuario = super.findByOnlyPrimaryKey(usuario, null);
			// The duplicate check looks for an existing RETORNO with the same file name, limited
			// to one row. A match skips the file without moving it.
			if (isVerificarExistente) {
				System.out.println("Verificando por um arquivo existente: "+arquivoRetorno.getName());
				BoletoArquivo ba = new BoletoArquivo();
				ba.setNomeArquivo(arquivoRetorno.getName());
				ba.setTipo(BoletoArquivo.RETORNO);
				@SuppressWarnings("unchecked")
				ArrayList<BoletoArquivo> existentes = (ArrayList<BoletoArquivo>) super.findByOthersFields(ba, usuario, null, null, 1);
				if (Validate.isNotEmpty(existentes)) {
					System.out.println("O arquivo '"+arquivoRetorno.getName()+"' ja foi importado como retorno!");
					return;
				}
			}
						
			// Lines are read as ISO-8859-1 and rejoined with CRLF after each one, so lines "A" and
			// "B" become "A\r\nB\r\n" whatever the file's own line endings were.
			List<String> registroDetalhes = Files.readAllLines(arquivoRetorno.toPath(), StandardCharsets.ISO_8859_1);
			String conteudo = "";
			for (String linha : registroDetalhes) {
				conteudo = conteudo+linha+"\r\n";
			}

			// The fifth "_"-separated token of the file name must be a ddMMyy date. A name with
			// fewer tokens throws ArrayIndexOutOfBoundsException, which is rolled back and wrapped
			// like any other failure.
			String[] parts = arquivoRetorno.getName().split("_");
			String dataStr = parts[4];
			
			BoletoArquivo ba = new BoletoArquivo();
			// The id is taken from the generator before the insert so the update below can target
			// this row. No payment method is linked.
			ba.setIdBoletoArquivo(super.getGen(ba, trxx));
			ba.setNomeArquivo(arquivoRetorno.getName());
			ba.setTipo(BoletoArquivo.RETORNO);
			ba.setSituacao(BoletoArquivo.PENDENTE);
			ba.setIdMetodoRecebimento(null);
			ba.setDadosBasicos(usuario, true);
			ba.setConteudo(conteudo);
			
			trxx.insert(ba, usuario);
			
			// After the insert, data_criacao keeps its stored time of day but takes its date from
			// the file name. The date text is concatenated into the SQL.
			trxx.execute("update tb_boleto_arquivo b set b.data_criacao = timestamp(concat('"+DateUtil.getSqlDateByFormat("ddMMyy",dataStr)+" ', time(data_criacao)))" +
					" where b.id_boleto_arquivo = "+ba.getIdBoletoArquivo());
			
			// The file is moved only after the commit. If the readbox already holds that name, the
			// file stays in the inbox, and the next scan skips it through the duplicate-name
			// check.
			trxx.commitTransaction();
			
			File destFile = new File(applicationManager.getApplicationServerObjectInstance().getDiretorioNexxeraReadbox() + arquivoRetorno.getName());
			if (!destFile.exists()) {
				FileUtils.moveFile(arquivoRetorno, destFile);
			} else {
				System.out.println("O arquivo '"+arquivoRetorno.getName()+"' ja esta na pasta de arquivos lidos!");
			}
			
			doEnviarNotificacaoNexxera(mr, "NOVO_RETORNO", usuario, "Recebido arquivo de retorno '"+ba.getNomeArquivo()+"'", ba);
			
		} catch (Exception e) {
			e.printStackTrace();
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
