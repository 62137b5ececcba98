package financeiro.manager.impl.nfse;
import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.impl.ManagerSaasAuthenticationException;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.ILogger;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

	public void processarNotasSequencialmente(List<NotaFiscal> notas, ILogger logger) throws RemoteException, GenericException {

		Usuario usuario = null;
		NotaFiscalEmpresa empresa = null;
		NotaFiscalServicoGateway configGateway = null;
		Map<Integer, Integer> empresaDataExpirada = new TreeMap<Integer, Integer>();

		for(NotaFiscal nota : notas) {
			if(!NotaFiscal.isValidStatus(nota.getNfseStatus())) {
				logger.print("Status inválido encontrado: " + nota.getNfseStatus());
				continue;
			}

			// An expired company's note is skipped when it has no RPS number. If it has an RPS
			// number, the else branch ends the whole run, and later notes in the list are not
			// processed.
			if(!empresaDataExpirada.containsKey(nota.getIdNotaFiscalEmpresa())
					|| Validate.isNullOrEmpty(nota.getNumeroRps())) {

				if(empresaDataExpirada.containsKey(nota.getIdNotaFiscalEmpresa())) {
					System.out.println("ThreadNotaFiscalEnvioSequencial.run() id expirado");
					continue;
				}

				// Only the last company, gateway and user are cached. Consecutive notes from the
				// same company reuse them, while interleaved companies cause a reload each time.
				if(empresa == null || !empresa.getIdNotaFiscalEmpresa().equals(nota.getIdNotaFiscalEmpresa())) {
					empresa = new NotaFiscalEmpresa();
					empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
					empresa = (NotaFiscalEmpresa) findByOnlyPrimaryKey(empresa, null);
				}

				if(configGateway == null || !configGateway.getIdNotaFiscalServicoGateway().equals(empresa.getIdNotaFiscalServicoGateway())) {
					configGateway = new NotaFiscalServicoGateway();
					configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
					configGateway.setIpServidorProcessamento(Application.getInstance().getServerName());
					configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, null);
				}

				if(configGateway == null) {
					System.out.println("ThreadNotaFiscalEnvioSequencial.run() Configuracao do gateway da empresa nao encontrado");
					continue;
				}

				// The date comparison yields 1 only when today is past the certificate due date,
				// so a note on the due day itself is still processed. The company id is recorded
				// so its later notes are caught by the check above without another lookup.
				if(empresa.getDataVencimentoCertificado() != null)
					if(DateUtil.compareOnlyDates(
							DateUtil.getCurrentDate(),
							empresa.getDataVencimentoCertificado()
							) == 1) {
						empresaDataExpirada.put(empresa.getIdNotaFiscalEmpresa(),
								empresa.getIdNotaFiscalEmpresa());
						System.out.println("ThreadNotaFiscalEnvioSequencial.run() add to empresa expirada");
						continue;
					}

				if(usuario == null || !usuario.getIdUsuario().equals(nota.getIdUsuarioEmissao())) {
					usuario = new Usuario(nota.getIdUsuarioEmissao());
					usuario = (Usuario) findByOnlyPrimaryKey(usuario, null);
				}

				try {
					logger.print("PROCESSANDO A NOTA: " + nota.getIdNotaFiscal() + " NFSE STATUS: " + nota.getNfseStatus());
					logger.print("HORARIO INICIO: " + Calendar.getInstance().getTime());

					// diff is the absolute day count between today and the emission date. With the
					// Maringá flag at 1 and a note still waiting to be sent, a note emitted 12
					// days ago gets a new emission date of now and is saved first; one emitted 10
					// days ago does not.
					int diff = Math.abs(DateUtil.diferencaDiasV2(DateUtil.getSQLDate(), DateUtil.getSQLDate(nota.getDataEmissao())));
					if(Validate.eq(empresa.getConfigCidadeMaringa(), 1) && NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus()) && diff > 10 ) {
						nota.setDataEmissao(DateUtil.getTimestamp());
						nota.setDadosBasicos(usuario, false);
						nota = (NotaFiscal) update( nota, usuario );
					}
					// The loop leaves only through the two breaks, a final status or attempts
					// reaching the gateway limit, or through an exception caught below.
					while(true) {
						// recarrega a nota a cada ciclo, pois o status pode ter mudado
						nota = (NotaFiscal) findByOnlyPrimaryKey(nota, usuario);

						logger.print("NOTA STATUS : " + nota.getNfseStatus());

						if(StringUtil.in(nota.getNfseStatus(),
								NotaFiscal.NFSE_AUTORIZADA,
								NotaFiscal.NFSE_CANCELADA,
								NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
								NotaFiscal.NFSE_DESCARTADA,
								NotaFiscal.NFSE_DISPENSADA,
								NotaFiscal.NFSE_DENEGADA,
								NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS)) {

							if(!NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())) {
								nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
								nota.setProcessando(0);
								nota.setDadosBasicos(usuario, false);
								update(nota, usuario);
							}
							break;
						}

						// Attempts are the number of rows in tb_nota_fiscal_log for this note,
						// compared against the gateway's rejection limit.
						if(Validate.ge(getQuantidadeTentativas(nota.getIdNotaFiscal(), usuario), configGateway.getQuantidadeTentativasParaRejeicao())){
							// cancela a nota que atingiu o limite de tentativas e devolve as sequencias de rps e lote
							String msg = "Nfs-e cancelada por atingir a quantidade máxima de tentativas" ;
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
							nota.setProcessando(0);
							nota.setSituacao("INATIVA");
							nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS);
							nota.setRetorno(Validate.isNullOrEmpty(nota.getRetorno()) ? msg : nota.getRetorno() + "\n" + msg);
							nota.setDadosBasicos(usuario, false);
							update(nota, usuario);

							// Each generator for this company is stepped back by exactly one,
							// keyed by the CNPJ passed through retiraFormatacao.
							executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_rps" + StringUtil.retiraFormatacao(empresa.getCnpj()) + "' ", usuario);
							executeQuery("update tb_generators set valor= valor-1 where gen = 'nfse_sequencia_lote" + StringUtil.retiraFormatacao(empresa.getCnpj()) + "' ", usuario);
							break;
						}

						boolean isAtualizar = false;
						if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) ) {
							nota.setProcessando(0);
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
							isAtualizar = true;
						} else if(NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())){
							nota.setProcessando(1);
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
							isAtualizar = true;
						}

						if(isAtualizar) {
							nota.setDadosBasicos(usuario, false);
							update( nota, usuario );
						}
						// método é synchronized, se o processo ja tiver executando ele fica realizando um wait, e processa um por vez
						nota = processarSequencial(nota, configGateway, usuario);
					}

					logger.print("NOTA PROCESSADA: " + nota.getIdNotaFiscal() + " NFSE STATUS: " + nota.getNfseStatus());
					logger.print("HORARIO TERMINO: " + Calendar.getInstance().getTime());

				}catch(Exception ee) {
					ee.printStackTrace();
				}
			} else {
				System.out.println("ThreadNotaFiscalEnvioSequencial.run() numero de rps expirado");
				break;	
			}
		}
	}

	public void processarNotasPorLote(List<NotaFiscal> notas, NotaFiscalEmpresa empresa, ILogger logger) throws RemoteException, GenericException, ManagerSaasAuthenticationException{

		NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
		configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
		configGateway.setIpServidorProcessamento(Application.getInstance().getServerName());
		configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, null);

		if(configGateway == null) {
			throw new GenericException("Configuração do gateway não encontrado para a empresa.");
		}

		if(configGateway.getIdUsuarioPadrao() == null) {
			throw new GenericException("Usuario padrão não encontrado nas configuracoes do gateway da empresa.");
		}

		Usuario usuario = (Usuario) findByOnlyPrimaryKey(new Usuario(configGateway.getIdUsuarioPadrao()), null);
		// notas must be an ArrayList, because any other List implementation makes this cast throw.
		List<NotaFiscalLote> lotes = findOrCreateLotesByEmpresaAndNotas(empresa, (ArrayList<NotaFiscal>) notas, usuario);

		for(NotaFiscalLote lote : lotes) {

			try {
				logger.print("PROCESSANDO O LOTE: " + lote.getNumeroLote() + " LOTE STATUS: " + lote.getStatus());
				logger.print("HORARIO INICIO: " + Calendar.getInstance().getTime());

				while(true){
					// The notes held before the reload are put back when the reloaded lote comes
					// with an empty list. A null list is left as is.
					List<NotaFiscal> tempNotas = lote.getNotas();

					lote = findLoteById(lote, usuario);

					if(lote.getNotas() != null && lote.getNotas().isEmpty())
						lote.setNotas(tempNotas);

					logger.print("LOTE STATUS : " + lote.getStatus());

					if(StringUtil.in(lote.getStatus(),
							"FINALIZADO",
							"REJEITADO",
							"INVALIDO")) {

						boolean notasEmProcessamento = lote.getNotas().stream()
								.anyMatch(nota -> !NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento()));

						if(notasEmProcessamento) {
							lote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_CONCLUIDO);
							lote.setProcessando(0);
						}

						lote.setDadosBasicos(usuario, false);	
						update(lote, usuario);

						logger.print("LOTE PROCESSADO: " + lote.getIdNotaFiscalLote() + " NFSE STATUS: " + lote.getStatus());
						logger.print("HORARIO TERMINO: " + Calendar.getInstance().getTime());

						break;
					}

					// isAtualizar is not reset per note, so once it is set, every later note in
					// the same pass is also updated.
					boolean isAtualizar = false;
					for(NotaFiscal nota : lote.getNotas()) {
						if(!NotaFiscal.isValidStatus(nota.getNfseStatus())) {
							logger.print("Status inválido encontrado para a nota: " + nota.getNfseStatus());
							continue;
						}

						if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) ) {
							nota.setProcessando(0);
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
							isAtualizar = true;
						} else if(NotaFiscal.NFSE_AGUARDANDO_ENVIO.equals(nota.getNfseStatus())){
							// For a note waiting to be sent, the processing flags are set on the
							// lote, not on the note.
							lote.setProcessando(1);
							lote.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
							isAtualizar = true;
						} 

						// A note over the attempt limit is cancelled and saved, but the pass
						// continues and the lote is still handed to processarLote.
						if(Validate.ge(getQuantidadeTentativas(nota.getIdNotaFiscal(), usuario), configGateway.getQuantidadeTentativasParaRejeicao())){
							String msg = "Nfs-e cancelada por atingir a quantidade máxima de tentativas" ;
							nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
							nota.setProcessando(0);
							nota.setSituacao("INATIVA");
							nota.setNfseStatus(NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS);
							nota.setRetorno(Validate.isNullOrEmpty(nota.getRetorno()) ? msg : nota.getRetorno() + "\n" + msg);
							nota.setDadosBasicos(usuario, false);
							isAtualizar = true;
						}

						if(isAtualizar) {
							nota.setDadosBasicos(usuario, false);
							update( nota, usuario);
						}
					}

					lote = processarLote(lote, configGateway, usuario);
				}

			}catch (ManagerSaasAuthenticationException msae) {
				registrarLogLote(lote, lote.getStatus(), msae.getMessage(), msae.getMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
				throw msae;
			}catch(Exception ee) {
				ee.printStackTrace();
			}
			
			logger.print("PARTINDO PARA O PRÓXIMO LOTE: " + Calendar.getInstance().getTime());
		}
	}


	/**
	 * Atualiza o status da nota. Sem transação informada, abre uma própria,
	 * faz o commit e a fecha ao final.
	 */
	public void atualizarStatusNota(NotaFiscal nota, String status, Integer processando, String statusProcessamento, Transaction trxx, IUsuario usuario) throws GenericException, RemoteException {

		boolean closeConnection = false;

		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trxx.startTransaction();
				NotaFiscal dbNota = new NotaFiscal();
				dbNota.setIdNotaFiscal(nota.getIdNotaFiscal());
				dbNota = (NotaFiscal) findByPrimaryKey(dbNota, null);
				// A null or empty status leaves the stored status unchanged. An unrecognised
				// status is stored as NFSE_INTEGRACAO_ERRO, and the rejected value is appended to
				// retorno.
				if (!Validate.isNullOrEmpty(status)){
					if(NotaFiscal.isValidStatus(status)) {
						dbNota.setNfseStatus(status);
					}else {
						dbNota.setNfseStatus(NotaFiscal.NFSE_INTEGRACAO_ERRO);
						dbNota.setRetorno(StringUtil.coalesce(dbNota.getRetorno(), "") + " Status incorreto retornado: " + status);
					}
				}

				if(!Validate.isNullOrEmpty(statusProcessamento)) {
					dbNota.setStatusProcessamento(statusProcessamento);
				}

				// A null processando keeps the stored value.
				if(processando != null)
					dbNota.setProcessando(processando);

				trxx.update( dbNota, usuario );

				if (closeConnection)
					trxx.commitTransaction();

			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw (new GenericException(e));
			}
		} finally {
			try {
				if (closeConnection)
					trxx.closeConnection();

			} catch (SQLException e1) {
				e1.printStackTrace();
				throw (new GenericException(e1));
			}
		}
	}

	@Override
	public void liberarLoteParaTransmissao(NotaFiscalLote lote, Usuario usuario) throws GenericException, RemoteException {
		String statusAnterior = lote.getStatus();

		NotaFiscal query = new NotaFiscal();
		query.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());

		List<NotaFiscal> notas = findByOthersFields(query, usuario);

		// Release is refused when the lote has no notes or when any note already has a final
		// status. In that case nothing is changed.
		if(notas != null && !notas.isEmpty()) {

			boolean hasNotaFinalizada = notas.stream()
					.anyMatch(nota -> StringUtil.in(
							nota.getNfseStatus(),
							NotaFiscal.NFSE_AUTORIZADA,
							NotaFiscal.NFSE_CANCELADA,
							NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
							NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,
							NotaFiscal.NFSE_DESCARTADA,
							NotaFiscal.NFSE_DISPENSADA,
							NotaFiscal.NFSE_DENEGADA
							));

			if(hasNotaFinalizada)
				throw new GenericException("Existem notas finalizadas nesse lote. Não é possível liberar para transmissão");

			// Every note is reset to waiting-for-send with processando 0 and logged before the
			// lote itself is reset.
			for(NotaFiscal nf: notas) {
				String statusNfseAnterior = nf.getNfseStatus();
				nf.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
				nf.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);
				nf.setProcessando(0);
				nf.setDadosBasicos(usuario, false);
				super.update(nf, usuario);

				registrarLog(nf, NotaFiscal.NFSE_AGUARDANDO_ENVIO, "Nota Liberada para envio", null, statusNfseAnterior, NotaFiscal.NFSE_AGUARDANDO_ENVIO, usuario, null);
			}

			lote.setStatus("AGUARDANDO_ENVIO");
			lote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_AGUARDANDO);
			lote.setEnviado(0);
			lote.setProcessando(0);
			super.update(lote, usuario);

			registrarLogLote(lote, statusAnterior, "Lote liberado para transmissão por " + usuario.get_nomePerfil() + " ", null, statusAnterior, lote.getStatus(), usuario, null);
		}else {
			throw new GenericException("Não existem notas nesse lote.");
		}
	}

	/**
	 * Each rate is a percentage of valorServicos. For example, 13.45 on 1000.00 gives 134.50, and
	 * 2 is passed to multiplica for the result. A null rate leaves that calculated field
	 * untouched.
	 */
	private void calcularTributos(NotaFiscal nf, NotaFiscalServico servico) {
		Double valor = 0d;

		if (servico.getValorTributoMunicipalAproximado() != null) {
			valor = FinanceiroUtil.multiplica((servico.getValorTributoMunicipalAproximado() / 100.0), nf.getValorServicos(), 2);
			nf.setValorCalculadoTributoMunicipalAproximado(valor);
		}

		if (servico.getValorTributoFederalAproximado() != null) {
			valor = FinanceiroUtil.multiplica((servico.getValorTributoFederalAproximado() / 100.0), nf.getValorServicos(), 2);
			nf.setValorCalculadoTributoFederalAproximado(valor);
		}
	}

	@Override
	public void alterarSituacaoGuiaRetencaoById(Integer idNotaFiscalGuiaRetencao,
												NotaFiscalGuiaRetencaoSituacaoEnum situacao, Usuario usuario) throws GenericException, RemoteException {
		// User and situação are checked before the lookup, so a missing argument fails without
		// reading the guia.
		if(usuario == null) {
			throw new GenericException("Informe um usuário");
		}

		if(situacao == null) {
			throw new GenericException("Informe um status para atualização");
		}

		NotaFiscalGuiaRetencao notaFiscalGuiaRetencao = findById(NotaFiscalGuiaRetencao.class, idNotaFiscalGuiaRetencao, null);
		if(notaFiscalGuiaRetencao == null) {
			throw new GenericException("Não foi encontrada guia de retenção para essa nota fiscal");
		}

		notaFiscalGuiaRetencao.setSituacao(situacao);
		notaFiscalGuiaRetencao.setDadosBasicos(usuario, false);

		// This update always runs in its own transaction, which is committed here and closed in
		// the finally block.
		Transaction trxx = DataModulo.newTransaction();
		try {
			try {
				trxx.startTransaction();
				trxx.update(notaFiscalGuiaRetencao, usuario);
				trxx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw (new GenericException(e));
			}
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw (new GenericException(e1));
			}
		}

	}

	@Override
	public Integer getQuantidadeTentativas(Integer idNotaFiscal, Usuario usuario) throws GenericException, RemoteException{
		// A null id returns null rather than zero.
		if(idNotaFiscal == null)
			return null;

		return countNumberRowsQuery("SELECT count(*) from tb_nota_fiscal_log "
				+ "where id_nota_fiscal ='" + idNotaFiscal + "' ", usuario);
	}
}
