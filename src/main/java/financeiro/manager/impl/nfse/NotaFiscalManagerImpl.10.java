package financeiro.manager.impl.nfse;
import base.manager.impl.job.FilaProcessamentoManagerImpl;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.ManagerSaasService;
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
import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Drives one NFS-e through its status flow against the ManagerSaaS gateway and copies the outcome
 * onto the linked transactions.
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {
	
	/**
	 * Calls on the same instance run one at a time, so two notes of that instance never read and
	 * advance the RPS/lote generators together. The caller's status is checked before the reload,
	 * so it must be filled even if the stored status differs.
	 */
	@Override
	public synchronized NotaFiscal processarSequencial(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException {
		if (nota == null || nota.getIdNotaFiscal() == null)
			throw new GenericException("Nenhuma NFS-e informada para esta operação.");
		
		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum Usuário informado para esta operação.");
		
		if (config == null  || config.getIdNotaFiscalServicoGateway() == null)
			throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");

		
		if (Validate.isNullOrEmpty(nota.getNfseStatus())) {
			throw new GenericException("A NFS-e não possui um status.");
		}
		
		try {
			// Reloads from the database so every decision below uses the stored state, not the
			// caller's copy.
			nota = (NotaFiscal) super.findByOnlyPrimaryKey(nota, usuario);
			if (nota == null || nota.getIdNotaFiscal() == null)
				throw new GenericException("Nenhuma NFS-e encontrada para esta operação.");
						
			// Both early returns hand back the reloaded note without saving anything.
			if (!isPodeAlterarNFSE(nota))
				return nota;
			
			if (!NotaFiscal.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento())) {
				return nota;
			}
			
			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = (NotaFiscalEmpresa) super.findByOnlyPrimaryKey(empresa, usuario);
			
			if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
				throw new GenericException("Nenhuma Empresa da NFSe foi encontrada para esta operação.");
			}
			
			// Expiry is compared by date only; a company with no expiry date skips the check.
			if (empresa.getDataVencimentoCertificado() != null && DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1) {
				throw new GenericException("O certificado A1 da empresa "+ empresa.getDescricao() +" "+empresa.getCnpj()+" está vencido: "+ empresa.getDataVencimentoCertificado());	
			}
			
			String statusAtual =null;
			ManagerSaasService saasUnirest = new ManagerSaasServiceUnirestImpl();
			NFSeConsulta retorno = findByIdIntegracao(nota, config, empresa, usuario, saasUnirest);
			
			
			if (retorno == null ) {
				throw new GenericException("Não foi possível obter um retorno da consulta pelo ID_INTEGRACAO: "+ nota.getIdNotaFiscal());
			}
			System.out.println(retorno);
			
			
			// The gateway signals an unknown integration id with this exact text in idintegracao;
			// the branches at 129 and 135 depend on the same literal.
			if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_AGUARDANDO_ENVIO,NotaFiscal.NFSE_AGUARDANDO_CONSULTA})) {
				if (!Validate.eq(nota.getProcessando(), 1)) 
					nota.setProcessando(1);
				
				// Numbers are assigned only when the company controls numbering and the note has
				// neither RPS nor lote, so a retry keeps the numbers it already holds.
				if (!Validate.eq(empresa.getNaoControlarNumeracao(), 1) && Validate.isNullOrEmpty(nota.getNumeroRps()) && Validate.isNullOrEmpty(nota.getLote())) {
					NFSeConsulta ultimaNotaAutorizada = findUltimoRpsEmitido(nota, usuario, saasUnirest);
					Integer numeroLote = null;
					Integer numeroRps = null;
					// Example: last authorized lote 12 and RPS 340 give this note lote 13 and RPS
					// 341, and the generators are set to those same values.
					if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() != null && ultimaNotaAutorizada.getNlote() != null) {
						numeroLote =	Integer.valueOf(ultimaNotaAutorizada.getNlote());
						numeroRps = Integer.valueOf(ultimaNotaAutorizada.getNrps());
						System.out.println("Ultima nfse autorizada: LOTE -> "+ (numeroLote) +" N. RPS -> "+ numeroRps);
						
						numeroLote++;
						numeroRps++;
						
						// sincroniza os geradores locais com a numeração seguinte à última do ManagerSaaS
						executeQuery("update tb_generators set valor= "+ numeroRps+ " where gen = 'nfse_sequencia_rps"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);
						executeQuery("update tb_generators set valor= "+ numeroLote+ " where gen = 'nfse_sequencia_lote"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj())+"' ", usuario);

						// The series number is synced only for companies on the MANAGER_SAAS
						// gateway.
						if (empresa.getIdNotaFiscalEmpresa() != null && GatewayNotaFiscal.MANAGER_SAAS.equals(empresa.get_gateway()))
							executeQuery("update tb_nota_fiscal_empresa_serie set numero = '"+  numeroRps +"' where id_nota_fiscal_empresa = '"+ empresa.getIdNotaFiscalEmpresa() +"' ", usuario);


					}
					// With no earlier note on the gateway, the local generators supply the
					// numbers.
					if (ultimaNotaAutorizada != null && (ultimaNotaAutorizada.getNrps() ==null &&  ultimaNotaAutorizada.getNlote() == null)) {
						numeroLote = QueryFactory.getGenerator().getGen("nfse_sequencia_lote"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj()));
						numeroRps = QueryFactory.getGenerator().getGen("nfse_sequencia_rps"+base.util.StringUtil.retiraFormatacao(empresa.getCnpj()));
						System.out.println("Nao existe nfs-e no manager saas, utilizando o rps/lote local -> "+ (numeroLote) +" N. RPS -> "+ numeroRps);
						
					}

					
					
					nota.setNumeroRps(numeroRps.toString());
					nota.setLote(numeroLote.toString());
				}

				
				nota = transmitir(nota, config, empresa, usuario, saasUnirest);
				
				// When the gateway reports an existing NFSe with these numbers, RPS, lote and
				// retorno are cleared so the next run reaches the numbering step at 86 again.
				if (NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus()) && nota.getRetorno() != null && nota.getRetorno().contains("existe uma NFSe com o")) {
					nota.setNumeroRps(null);
					nota.setLote(null);
					nota.setRetorno(null);
				}
				statusAtual = nota.getNfseStatus();
			} else if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(nota.getNfseStatus())) {
				nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
			} else if ("Nenhum registro encontrado.".equals(retorno.getIdintegracao()) && NotaFiscal.NFSE_ENVIADA.equals(nota.getNfseStatus())) {
				System.out.println("tentando resolver a nfse "+ nota.getIdNotaFiscal());
				nota = resolve(nota, config, empresa, usuario, saasUnirest);
			} else {
				// A gateway EXCEPTION discards the note and saves at once, skipping the status
				// dispatch below.
				if ("EXCEPTION".equals(retorno.getSituacao())) {
					System.out.println("nfse com exception "+ nota.getIdNotaFiscal());
					
					nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
					nota.setProcessando(0);
					
					if (Validate.isNullOrEmpty(nota.getRetorno()))
						nota.setRetorno("Nfse com erro no managersaas. Descartada automaticamente pelo Jacad");
					else 
						nota.setRetorno(nota.getRetorno() +" - Nfse com erro no managersaas. Descartada automaticamente pelo Jacad");
					
					
					nota.setDadosBasicos(usuario, false);
					nota = (NotaFiscal) update(nota, usuario);
					return nota;
				}
				
				System.out.println("Entrou no else - ");
				// With no situacao, only REGISTRADA and AGUARDANDO_CONSULTA notes are discarded;
				// any other status fails.
				if (Validate.isNullOrEmpty(retorno.getSituacao())) {
					
					if (StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_REGISTRADA})) {
						System.out.println("Nota fiscal "+ nota.getIdNotaFiscal()+" não existente no ManagerSAAS, marcando como DESCARTADA!");
						nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
						nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
						nota.setProcessando(0);
						nota.setDadosBasicos(usuario, false);
						nota = (NotaFiscal) update(nota, usuario);
						return nota;
					} else if (StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_AGUARDANDO_CONSULTA})) {
						System.out.println("Nota fiscal "+ nota.getIdNotaFiscal()+" não existente no ManagerSAAS, marcando como DESCARTADA!");
						nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
						nota.setSituacao("INATIVA");
						nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
						nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
						nota.setProcessando(0);
						nota.setDadosBasicos(usuario, false);
						nota = (NotaFiscal) update(nota, usuario);
						return nota;
					}
					
					throw new GenericException("Não foi possível obter o status do retorno da consulta pelo ID_INTEGRACAO: "+ nota.getIdNotaFiscal() +" nfse status: "+ nota.getNfseStatus());
				}

				// Keeps the local status from before the gateway's situacao overwrites it; the
				// dispatch below compares old and new.
				statusAtual = nota.getNfseStatus();
				if (NotaFiscal.isValidStatus(retorno.getSituacao())) {
					nota.setNfseStatus(retorno.getSituacao());
				} else {
					nota.setNfseStatus(NotaFiscal.NFSE_INTEGRACAO_ERRO);
					// Unknown gateway statuses become INTEGRACAO_ERRO; coalesce keeps a missing
					// retorno from adding the text null.
					nota.setRetorno(StringUtil.coalesce(nota.getRetorno(), "")+" Status incorreto retornado: "+ retorno.getSituacao());
				}
				
				// Lote and handle from the gateway only fill empty local values and never
				// overwrite them.
				if (Validate.isNullOrEmpty(nota.getLote()) && !Validate.isNullOrEmpty(retorno.getNlote()))
					nota.setLote(retorno.getNlote());
				if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(retorno.getHandle()))
					nota.setHandle(retorno.getHandle());
			}
			
			// Notes still waiting to be sent are saved without setDadosBasicos and without the
			// closing step at 230.
			if (NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())) {
				nota = (NotaFiscal) update(nota, usuario);
				return nota;
			}
			
			if (NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
				// Authorized on the gateway while locally awaiting cancellation: send the
				// cancellation, and clear the transactions only if it comes back CANCELADA.
				if (NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO.equals(statusAtual)) {
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
					nota = cancelar(nota, config, empresa, usuario, saasUnirest);
					if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus()))
						nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
				} else {
					nota = processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario);
				}
			} else if (NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
				nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
			} else if (!NotaFiscal.NFSE_PENDENTE.equals(statusAtual) && (!NotaFiscal.NFSE_ENVIADA.equals(statusAtual) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus()))) {
				if (NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(statusAtual)) {
					nota = descartar(nota, config, usuario, saasUnirest);
				} else if (NotaFiscal.NFSE_REGISTRADA.equals(statusAtual)) {
					nota = resolve(nota, config, empresa, usuario, saasUnirest);
					
				} else if (NotaFiscal.NFSE_REJEITADA.equals(statusAtual) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
					// Rejected notes are moved to awaiting discard and a note is appended to the
					// cancellation reason before discarding.
					nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);
					
					nota.setMotivoCancelamento((Validate.isNullOrEmpty(nota.getMotivoCancelamento())?"":nota.getMotivoCancelamento()) + "\nNota descartada automaticamente pelo JACAD.");
					nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
					nota = descartar(nota, config, usuario, saasUnirest);
				}
			} else {
				nota = resolve(nota, config, empresa, usuario, saasUnirest);
			}
			
			// Terminal statuses close processing and clear the processando flag.
			if (StringUtil.in(nota.getNfseStatus(), new Object[] {NotaFiscal.NFSE_AUTORIZADA,NotaFiscal.NFSE_CANCELADA,NotaFiscal.NFSE_CANCELADA_MANUALMENTE,NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,NotaFiscal.NFSE_DESCARTADA,NotaFiscal.NFSE_DISPENSADA,NotaFiscal.NFSE_DENEGADA})) {
				if (!NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())) {
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
					nota.setProcessando(0);
				}
			}

			nota.setDadosBasicos(usuario, false);
			nota = (NotaFiscal) update(nota, usuario);
			return nota;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	protected NotaFiscal processsarAutorizacaoNotaFiscal(NotaFiscal nota, NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config, Usuario usuario) throws GenericException, RemoteException, SQLException {		
		// Only non-consolidated transactions are updated; the note number goes to both nfse_numero
		// and nota_fiscal.
		String query = "update"
						+" \ttb_nota_fiscal_transacao nt"
						+" \t\tjoin tb_transacao t on t.id_transacao= nt.id_transacao"
						+" set"
						+" \tt.nfse_numero='"+ escapeSqlLiteral(nota.getNumero()) +"',"
						+" \tt.nota_fiscal='"+ escapeSqlLiteral(nota.getNumero()) +"',"
						+"\tt.nfse_lote='"+ escapeSqlLiteral(nota.getLote()) +"',"
						+" \tt.nfse_emissao='"+ escapeSqlLiteral(nota.getDataEmissao()) +"',"
						+" \tt.nfse_status='"+ escapeSqlLiteral(nota.getNfseStatus()) +"',"
						+"\tt.nfse_retorno='"+ escapeSqlLiteral(nota.getRetorno()) +"'"
						+" where"
						+" \tcoalesce(t.consolidado, 0) = 0"
						+" \tand nt.id_nota_fiscal ="+ nota.getIdNotaFiscal();
		
		executeQuery(query, usuario);
		// The email is queued only if the company opts in, the tomador address is valid and no
		// email has been sent yet.
		if ( (Validate.eq(empresa.getEnviarNotaFiscalPorEmail(), 1) && Validate.isValidEmail(nota.get_emailTomador())) && Validate.eq(nota.getEmailEnviado(), 0)) {
			new FilaProcessamentoManagerImpl().agendarProcessamento(nota, "NFSE_ENVIO_EMAIL", FilaProcessamentoPriority.NORMAL, null, usuario);
		}
		registrarLog(nota, NotaFiscal.NFSE_AUTORIZADA, "Nota Fiscal autorizada com sucesso", "", NotaFiscal.NFSE_AUTORIZADA, nota.getNfseStatus(), usuario, null);
		return nota;
	}
	
	@Override
	public void registrarNumeracaoTransacao(ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException {
		if (Validate.isEmpty(notas)) {
			throw new GenericException("Nenhuma NFS-e informada");
		}
				
		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Nenhum usuário informado para esta operação");
				
		
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			for (NotaFiscal nota : notas) {
				if (!NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus()))
					continue;
				
				String query  ="update"
								+" \ttb_nota_fiscal_transacao nt"
								+" \t\tjoin tb_transacao t on t.id_transacao= nt.id_transacao"
								+" set"
								+" \tt.nfse_numero='"+ escapeSqlLiteral(nota.getNumero()) +"',"
								+" \tt.nota_fiscal='"+ escapeSqlLiteral(nota.getNumero()) +"',"
								+"\tt.nfse_lote='"+ escapeSqlLiteral(nota.getLote()) +"',"
								+" \tt.nfse_emissao='"+ escapeSqlLiteral(nota.getDataEmissao()) +"',"
								+" \tt.nfse_status='"+ escapeSqlLiteral(nota.getNfseStatus()) +"',"
								+"\tt.nfse_retorno='"+ escapeSqlLiteral(nota.getRetorno()) +"'"
								+" where"
								+" \tcoalesce(t.consolidado, 0) = 0"
								+" \tand nt.id_nota_fiscal ="+ nota.getIdNotaFiscal();
				
				trxx.execute(query);
			}
			
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally {
			// An error on closing is thrown from finally and replaces any exception raised in the
			// catch.
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	protected NotaFiscal processsarCancelamentoNotaFiscal(NotaFiscal nota, NotaFiscalServicoGateway config, Usuario usuario) throws GenericException, RemoteException, SQLException {		
		// Cancellation clears number, lote and emission date on non-consolidated transactions but
		// records the note's status and retorno.
		String query = "update"
						+" \ttb_nota_fiscal_transacao nt"
						+" \t\tjoin tb_transacao t on t.id_transacao= nt.id_transacao"
						+" set"
						+" \tt.nfse_numero=null,"
						+" \tt.nota_fiscal=null,"
						+"\tt.nfse_lote=null,"
						+" \tt.nfse_emissao=null,"
						+" \tt.nfse_status='"+ escapeSqlLiteral(nota.getNfseStatus()) +"',"
						+"\tt.nfse_retorno='"+ escapeSqlLiteral(nota.getRetorno()) +"'"
						+" where"
						+" \tcoalesce(t.consolidado, 0) = 0"
						+" \tand nt.id_nota_fiscal ="+ nota.getIdNotaFiscal();
		
		executeQuery(query, usuario);
		registrarLog(nota, NotaFiscal.NFSE_AUTORIZADA, "Nota Fiscal cancelada com sucesso", "", NotaFiscal.NFSE_AUTORIZADA, nota.getNfseStatus(), usuario, null);
		return nota;
	}
	
	/**
	 * Doubles backslashes and single quotes for use inside a quoted literal: a\b'c becomes
	 * a\\b''c. A null value becomes the text null inside the quotes.
	 */
	private static String escapeSqlLiteral(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	

}
