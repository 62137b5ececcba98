package financeiro.manager.impl.nfse;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.nfse.impl.ManagerSaasServiceImpl;
import financeiro.nfse.impl.ManagerSaasServiceUnirestImpl;
import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Runs the NFS-e lifecycle against the configured gateway. Each entry point reloads or looks up
 * the records it needs by primary key, and wraps failures in GenericException or
 * NotaFiscalGatewayException.
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

	@Override
	public void forcarResolve(NotaFiscal nota, NotaFiscalEmpresa empresa, boolean isResolverNotasCanceladas, Usuario usuario) throws RemoteException, GenericException {
		if (nota != null && nota.getIdNotaFiscal() != null) {
			if ((empresa == null || empresa.getIdNotaFiscalServicoGateway() == null) && (nota.get_idNotaFiscalServicoGateway() == null)) {
				throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa/nota informado.");
			} else {
				NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
				// When both are set, the company's gateway wins over the one stored on the note.
				configGateway.setIdNotaFiscalServicoGateway((empresa != null && empresa.getIdNotaFiscalServicoGateway() != null) ?
																  empresa.getIdNotaFiscalServicoGateway() :
																  nota.get_idNotaFiscalServicoGateway());

				configGateway = (NotaFiscalServicoGateway) this.findByOnlyPrimaryKey(configGateway, usuario);
				if (configGateway != null && configGateway.getIdNotaFiscalServicoGateway() != null) {
					// Cancelled notes are left untouched unless the caller sets
					// isResolverNotasCanceladas.
					if (!isResolverNotasCanceladas
							&& StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_CANCELADA, NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
											 NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS))
						return;
		
					ManagerSaasService saas = new ManagerSaasServiceImpl();
		
					try {
						// The status is kept from before processing so the log can record both the
						// old and the new value.
						String status = nota.getNfseStatus();
						NFSeConsulta retorno = (NFSeConsulta) findByIdIntegracao(nota, configGateway, empresa, usuario, saas);
						
						// If the gateway knows nothing of the note, the method returns without
						// updating or logging. Here the text is matched with contains, while
						// processar uses exact equality.
						if (retorno == null || retorno.getIdintegracao() == null)
							throw new GenericException("Erro ao tentar resolver a nota com a Tecnospeed.");
						else if (retorno.getIdintegracao().contains("Nenhum registro encontrado"))
							return;
			
						nota = processaRetornoTecnoSpeed(nota, retorno, configGateway);
						
						nota.setDadosBasicos(usuario, false);
						super.update(nota, usuario);
						registrarLog(nota, nota.getNfseStatus(), "Forçando resolução da nota", null, status, nota.getNfseStatus(), usuario, null);
					} catch (Exception e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				} else throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa/nota informado.");
			}
		} else throw new GenericException("Nenhuma nfse informada.");
	}
	
	
	/**
	 * Asks the gateway to resolve the note. It identifies the note by Handle when one is stored,
	 * and by NumeroLote otherwise.
	 */
	protected NotaFiscal resolve(NotaFiscal nota, NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa, Usuario usuario,
								 ManagerSaasService saas) throws RemoteException, GenericException {
		try {
			Map<String, Object> parameters = new HashMap<>(0);
			parameters.put("NomeCidade", 
				!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase());
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjPrestador()));
			parameters.put("forcar", true);
			if (Validate.isNullOrEmpty(nota.getHandle())) parameters.put("NumeroLote", nota.getLote());
			else parameters.put("Handle", nota.getHandle());
			
			String response = saas.resolve(nota, config, parameters, usuario);
			 
			if (!Validate.isNullOrEmpty(response) && !response.startsWith("EXCEPTION")) {
				// Each response line is expected to carry handle, nlote, nnota and motivo. If no
				// line's integration id matches the note id, get() throws, and the note is handled
				// by the catch below.
				List<NFSeConsulta> notas = handleRetornoLoteNFSE(response, "\n", "handle,nlote,nnota,motivo");
				NFSeConsulta nf = notas.stream().filter(tmpNota -> tmpNota.getIdintegracao().equals(nota.getIdNotaFiscal().toString())).findFirst().get();
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
				
				// Lote and handle from the gateway only fill empty fields. They never overwrite
				// values already on the note.
				if (Validate.isNullOrEmpty(nota.getLote()) && !Validate.isNullOrEmpty(nf.getNlote())) {
					nota.setLote(nf.getNlote());
				} if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(nf.getHandle())) {
					nota.setHandle(nf.getHandle());
				}
				nota.setRetorno(nf.getMotivo());
								
			} else if (!Validate.isNullOrEmpty(response) && response.startsWith("EXCEPTION")) {
				nota.setRetorno(response.replace("EXCEPTION", ""));
			} else {
				nota.setRetorno("Alguma inconsistência ocorreu durante a resolução da NFS-e/RPS.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			nota.setRetorno(e.getLocalizedMessage());
			throw new GenericException(e);
		} finally {
			// This runs on success and on failure. At this point the note still holds its previous
			// status, which is logged as the old value.
			registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_CONSULTA, "Resolvendo situação da NFS-e/RPS", nota.getRetorno(), nota.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_CONSULTA, usuario, null);
		}
		// This line is reached only on success. An exception leaves the status unchanged.
		nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
		
		return nota;
	}
		
	@Override
	public RMIFile downloadPDF(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		if (nota != null && nota.getIdNotaFiscal() != null) {
			if (usuario != null && usuario.getIdUsuario() != null) {
				try {
					nota = (NotaFiscal) this.findByOnlyPrimaryKey(nota, usuario);
					if (!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
						throw new GenericException("A NFS-e ainda não foi autorizada pela prefeitura");
					}
					NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					empresa = (NotaFiscalEmpresa) super.findByOnlyPrimaryKey(empresa, usuario);
					// A null config falls back to the note's own gateway.
					if (config == null) {
						config = new NotaFiscalServicoGateway();
						config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
						config = (NotaFiscalServicoGateway) this.findByPrimaryKey(config, usuario);
					}
					return ((NotaFiscalGatewayManager) ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGatewayManager.class)).downloadPDFNotaFiscal(nota, config, usuario);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NotaFiscalGatewayException(e);
				}
			} else throw new GenericException("Nenhum Usuário informado para esta operação.");
		} else throw new GenericException("Nenhuma NFS-e informada para esta operação.");
	}

	@Override
	public NotaFiscal processar(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario, Org org) throws RemoteException, GenericException {
		if (nota != null && nota.getIdNotaFiscal() != null) {
			if (usuario != null && usuario.getIdUsuario() != null) {
				if (config != null && config.getIdNotaFiscalServicoGateway() != null) {
					if (Validate.isNullOrEmpty(nota.getNfseStatus()))
						throw new GenericException("A NFS-e não possui um status.");

					try {
						nota = (NotaFiscal) super.findByOnlyPrimaryKey(nota, usuario);
						if (nota != null && nota.getIdNotaFiscal() != null) {
							if (!isPodeAlterarNFSE(nota) || !NotaFiscal.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento()))
								return nota;
	
							NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
							empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
							empresa = (NotaFiscalEmpresa) super.findByOnlyPrimaryKey(empresa, usuario);
							if (empresa != null && empresa.getIdNotaFiscalEmpresa() != null) {
								if (empresa.getIdNotaFiscalServicoGateway() == null)
									throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
								
								// The caller's config object is reused and overwritten with the
								// company's gateway, so the passed-in id is ignored.
								config.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
								config = (NotaFiscalServicoGateway) this.findByOnlyPrimaryKey(config, usuario);
							} else throw new GenericException("Nenhuma Empresa da NFSe foi encontrada para esta operação.");
								
							if (config != null && config.getIdNotaFiscalServicoGateway() != null) {
								String statusAtual = null;
								try {
									ManagerSaasService saasUnirest = new ManagerSaasServiceUnirestImpl();
									NFSeConsulta retorno = null;
									
									try {
										retorno = (NFSeConsulta) findByIdIntegracao(nota, config, empresa, usuario, saasUnirest);
									} catch (Exception e) {
										e.printStackTrace();
										registrarLog(nota, "Consulta por ID de integração", "Erro de comunicação com o Manager Saas", e.getMessage(), nota.getNfseStatus(), nota.getNfseStatus(), usuario, null);
										return nota;
									}
									
									System.out.println(retorno);
								
									// If the gateway has no record and the note is still waiting
									// to be sent or queried, the note has to be transmitted.
									if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) &&
											StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_ENVIO, NotaFiscal.NFSE_AGUARDANDO_CONSULTA)) {
									
										// certificado vencido: a nota fica como está, sem atualização
										if (empresa.getDataVencimentoCertificado() != null &&
												DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1)
											return nota;

										// The note is marked as processing before transmission.
										if (!Validate.eq(nota.getProcessando(), 1))
											nota.setProcessando(1);
								
										// nota atual nunca foi enviada para resolucao, portanto, transmitir-la-a
										nota = transmitir(nota, config, empresa, usuario, saasUnirest);
									} else if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(nota.getNfseStatus())) {
										nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
										nota.setSituacao("INATIVA");
										nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
										nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
										nota.setProcessando(0);
				
										statusAtual = NotaFiscal.NFSE_DESCARTADA;
									} else {
										// statusAtual holds the pre-query status. The branches
										// below compare it with the status the gateway returned.
										statusAtual = nota.getNfseStatus();
										System.out.println("STATUS ATUAL: " + nota.getNfseStatus());
								
										nota = processaRetornoTecnoSpeed(nota, retorno, config);
										
										System.out.println("STATUS PROCESSAMENTO: " + nota.getNfseStatus());
									
										if (NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
											// The gateway already authorized this note, so the
											// pending cancellation is sent now. The cancellation
											// is only post-processed if the gateway confirms it.
											if (NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO.equals(statusAtual)) { // nota está autorizada, porém, aguardando cancelamento
												nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
		
												nota = cancelar(nota, config, empresa, usuario, saasUnirest);
		
												 if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
													nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
												 }
											} else {
												nota = processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario);
											}
										} else if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
											nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
										} else if (NotaFiscal.NFSE_PENDENTE.equals(statusAtual) || (NotaFiscal.NFSE_ENVIADA.equals(statusAtual) && !NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus()))) {
											nota = resolve(nota, config, empresa, usuario, saasUnirest);
										} else if (NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(statusAtual)) {
											nota = descartar(nota, config, usuario, saasUnirest);
										} else if (NotaFiscal.NFSE_REGISTRADA.equals(statusAtual)) {
											nota = resolve(nota, config, empresa, usuario, saasUnirest);
										} else if (NotaFiscal.NFSE_REJEITADA.equals(statusAtual) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
											nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);
											nota.setMotivoCancelamento((Validate.isNullOrEmpty(nota.getMotivoCancelamento()) ? "" : nota.getMotivoCancelamento()) + "\nNota descartada automaticamente pelo JACAD.");
											nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
											
											nota = descartar(nota, config, usuario, saasUnirest);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									registrarLog(nota, statusAtual != null ? statusAtual : NotaFiscal.NFSE_AGUARDANDO_CONSULTA, "Erro durante o processamento da Nota Fiscal #" + nota.getIdNotaFiscal(),
												 e.getLocalizedMessage(), nota.getNfseStatus(), nota.getNfseStatus(), usuario, null);
								}
								
								// Every path that does not return early persists the note here.
								nota.setDadosBasicos(usuario, false);
								nota = (NotaFiscal) this.update(nota, usuario);
								
								return nota;
							} else throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
						} else throw new GenericException("Nenhuma NFS-e encontrada para esta operação.");
					} catch (Exception e) {
						e.printStackTrace();
						throw new GenericException(e);
					}
				} else throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
			} else throw new GenericException("Nenhum Usuário informado para esta operação.");
		} else throw new GenericException("Nenhuma NFS-e informada para esta operação.");
	}
	
	@Override
	public Integer getNumeroRpsLote(String gen, Usuario usuario) throws RemoteException, GenericException {
		if (gen != null) gen = gen.replace("'", "''");
		String query = "select valor as id_nota_fiscal from tb_generators g where g.gen = '" + gen + "' ";
		
		// Quotes in gen are doubled above because the value is embedded in the SQL text.
		ArrayList<NotaFiscal> result = (ArrayList<NotaFiscal>) searchByQuery(query, NotaFiscal.class, usuario);
		if (result.isEmpty()) return null;
		
		return result.get(0).getIdNotaFiscal();
	}
	
	@Override
	public void atualizarNumeracaoRps(Integer idNotaFiscalEmpresa, GatewayNotaFiscal gateway, Integer numeroRps, Integer numeroLote, String cnpjEmpresa, Transaction trxx, Usuario usuario) throws RemoteException, GenericException {
		// When the caller supplies a transaction, the caller owns it. It is then neither committed
		// nor closed here.
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		if (cnpjEmpresa != null) cnpjEmpresa = cnpjEmpresa.replace("'", "''");
			
		try {
			try {
				trxx.startTransaction();
				String query = null;
				ArrayList<NotaFiscal> result = null;
				
				// Each counter is written by select-then-insert-or-update. A null argument leaves
				// that counter untouched.
				if (numeroLote != null) {
					query = "select valor as id_nota_fiscal from tb_generators g where g.gen = 'nfse_sequencia_lote" + cnpjEmpresa + "' ";
					result = (ArrayList<NotaFiscal>) searchByQuery(query, NotaFiscal.class, usuario);
					if (result.isEmpty()) {
						trxx.execute("insert into tb_generators(valor, gen) values ('" + numeroLote + "', 'nfse_sequencia_lote" + cnpjEmpresa + "')");
					} else trxx.execute("update tb_generators set valor='" + numeroLote + "' where gen = 'nfse_sequencia_lote" + cnpjEmpresa + "' ");
				}
				if (numeroRps != null) {
					query = "select valor as id_nota_fiscal from tb_generators g where g.gen = 'nfse_sequencia_rps" + cnpjEmpresa + "' ";
					result = (ArrayList<NotaFiscal>) searchByQuery(query, NotaFiscal.class, usuario);
					if (result.isEmpty()) {
						trxx.execute("insert into tb_generators(valor, gen) values ('" + numeroRps + "', 'nfse_sequencia_rps" + cnpjEmpresa + "')");
					} else trxx.execute("update tb_generators set valor='" + numeroRps + "' where gen ='nfse_sequencia_rps" + cnpjEmpresa + "' ");
					
					// The company series number follows the RPS counter only for the MANAGER_SAAS
					// gateway.
					if (idNotaFiscalEmpresa != null && GatewayNotaFiscal.MANAGER_SAAS.equals(gateway)) {
						trxx.execute("update tb_nota_fiscal_empresa_serie set numero = '" + numeroRps + "' where id_nota_fiscal_empresa = '" + idNotaFiscalEmpresa + "' ");
					}
				}
				if (closeConnection) trxx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Rollback runs even on a transaction the caller passed in.
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();					
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}


}
