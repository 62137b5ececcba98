/*
 * Attaches receipt files (TransacaoComprovante rows) to a transaction and deletes those rows. The
 * add methods upload each file through StorageManager and require status "REMOTO". Only after
 * every upload succeeds do they open a database transaction that inserts each row together with
 * its StorageFile record. On any failure they ask StorageManager to roll back the uploaded files,
 * roll back the database transaction and rethrow as GenericException. Each method opens its own
 * Transaction and closes it in finally.
 */
package financeiro.manager.impl;

import base.manager.storage.StorageManager;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.storage.StorageFile;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.TransacaoComprovanteManager;
import financeiro.persistencia.tables.TransacaoComprovante;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.FilenameUtils;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoComprovanteManagerImpl extends ObjectManagerImpl implements TransacaoComprovanteManager {

	public TransacaoComprovanteManagerImpl() throws RemoteException {
		super();
	}
	
	/**
	 * An empty file list or a null idTransacao is rejected before any upload or connection use.
	 */
	@Override
	public void addComprovantes(ArrayList<RMIFile> arquivos, Integer idTransacao, Integer idTransacaoRecebimento, Usuario usuario) throws RemoteException, GenericException {
		
		if (Validate.isEmpty(arquivos)) {
			throw new GenericException("Nenhum Arquivo Informado");
		}
		if (idTransacao == null) {
			throw new GenericException("idTransacao está nulo.");
		}
		
		Transaction trxx = DataModulo.newTransaction();
		StorageManager stgm = ObjectManagerServerCache.getInstance().newInstance(StorageManager.class);
		List<StorageFile> files = new ArrayList<StorageFile>(0);
		
		try {
			
			List<TransacaoComprovante> comprovantes = new ArrayList<>(0);
			
			for (RMIFile arquivo : arquivos) {
				
				// Name pattern is CPT_<idTransacao>_[<idTransacaoRecebimento>_]<millis>.<ext>. For
				// example, idTransacao 15, recebimento 7 and file "a.pdf" give
				// "CPT_15_7_<millis>.pdf"; without recebimento the middle part is dropped.
				String nomeArquivo = "CPT_" + idTransacao + "_" + (idTransacaoRecebimento != null ? idTransacaoRecebimento+"_" : "") + DateUtil.getTimestamp().getTime() + "." + FilenameUtils.getExtension(arquivo.getFileName());
				
				TransacaoComprovante tc = new TransacaoComprovante();
				// The id is generated before the upload, outside trxx, so the upload can be tied
				// to this row before it exists in the database.
				tc.setIdTransacaoComprovante(getGen(tc));
				tc.setIdTransacao(idTransacao);
				tc.setIdTransacaoRecebimento(idTransacaoRecebimento);
				tc.setStatus("ATIVO");
				tc.setSituacao(TransacaoComprovante.AGUARDANDO_AVALIACAO);
				tc.setNomeArquivo(nomeArquivo);
				tc.setNomeArquivoLegivel(arquivo.getFilenameWithoutExtension());
				tc.setObservacao(null);
				tc.setDadosBasicos(usuario, true);
				comprovantes.add(tc);
				
				// A file is added to files only after a "REMOTO" status, so cleanup covers exactly
				// the uploads that succeeded.
				StorageFile uploadedFile = stgm.uploadFilesS3V2(tc, arquivo, usuario);
				
				if (!"REMOTO".equals(uploadedFile.getStatus())) {
					throw new GenericException("Erro ao enviar arquivo:"+
												" Status: "+StringUtil.coalesce(uploadedFile.getStatus(), "---")+
												" - Erro: "+StringUtil.coalesce(uploadedFile.getMotivoInconsistencia(), "---"));
				}
				files.add(uploadedFile);
			}
			
			// The database transaction starts only after all uploads finish, so no database work
			// is held open during transfers.
			trxx.startTransaction();
			
			for (TransacaoComprovante tc : comprovantes) {
				
				trxx.insert(tc, usuario);
				// Pairs each row with its upload by comparing idReferencia to
				// storageIdReferencia(). If none matches, get() throws NoSuchElementException,
				// which the catch turns into cleanup and GenericException.
				StorageFile uploadedFile = files.stream().filter(f -> f.getIdReferencia().intValue() == tc.storageIdReferencia().intValue()).findAny().get();
				stgm.insertStorageFile(uploadedFile, tc, usuario, trxx);
			}
			
			trxx.commitTransaction();
			
		} catch(Exception e){
			
			e.printStackTrace();
			
			// Each file is rolled back independently; a failure is printed and the loop continues
			// with the rest.
			for (StorageFile uploadedFile : files) {
				try {
					stgm.rollbackTransactionFile(uploadedFile, usuario);
				} catch (Exception e1) {
					e1.printStackTrace();	
				}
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
	
	/**
	 * Single-file variant that also stores observacao; it follows the same upload-then-insert
	 * order.
	 */
	@Override
	public void addComprovante(RMIFile arquivo, Integer idTransacao, Integer idTransacaoRecebimento, String observacao, Usuario usuario) throws RemoteException, GenericException {
		
		if (arquivo == null) {
			throw new GenericException("Nenhum Arquivo Informado");
		}
		if (idTransacao == null) {
			throw new GenericException("idTransacao está nulo.");
		}
		Transaction trxx = DataModulo.newTransaction();
		StorageManager stgm = ObjectManagerServerCache.getInstance().newInstance(StorageManager.class);
		
		// Stays null if a failure happens before the upload returns. The cleanup call then
		// receives null, and any exception it raises is printed and ignored.
		StorageFile uploadedFile = null;
		try {
			
			String nomeArquivo = "CPT_" + idTransacao + "_" + (idTransacaoRecebimento != null ? idTransacaoRecebimento+"_" : "") + DateUtil.getTimestamp().getTime() + "." + FilenameUtils.getExtension(arquivo.getFileName());
			
			TransacaoComprovante tc = new TransacaoComprovante();
			tc.setIdTransacaoComprovante(getGen(tc));
			tc.setIdTransacao(idTransacao);
			tc.setIdTransacaoRecebimento(idTransacaoRecebimento);
			tc.setStatus("ATIVO");
			tc.setSituacao(TransacaoComprovante.AGUARDANDO_AVALIACAO);
			tc.setNomeArquivo(nomeArquivo);
			tc.setNomeArquivoLegivel(arquivo.getFilenameWithoutExtension());
			tc.setObservacao(observacao);
			tc.setDadosBasicos(usuario, true);
			
			uploadedFile = stgm.uploadFilesS3V2(tc, arquivo, usuario);
			
			if (!"REMOTO".equals(uploadedFile.getStatus())) {
				throw new GenericException("Erro ao enviar arquivo:"+
											" Status: "+StringUtil.coalesce(uploadedFile.getStatus(), "---")+
											" - Erro: "+StringUtil.coalesce(uploadedFile.getMotivoInconsistencia(), "---"));
			}
			trxx.startTransaction();
			trxx.insert(tc, usuario);
			stgm.insertStorageFile(uploadedFile, tc, usuario, trxx);
			trxx.commitTransaction();
			
		} catch(Exception e){
			
			e.printStackTrace();
			
			try {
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
	
	/**
	 * Deletes only the TransacaoComprovante row in its own transaction; StorageManager is not
	 * called here.
	 */
	@Override
	public void removerComprovante(TransacaoComprovante tc, Usuario usuario) throws RemoteException, GenericException {
		
		if (tc == null || tc.getIdTransacaoComprovante() == null) {
			throw new GenericException("Comprovante está nulo.");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			
			trxx.startTransaction();
			trxx.delete(tc, usuario);
			trxx.commitTransaction();
			
		} catch(Exception e){
			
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
