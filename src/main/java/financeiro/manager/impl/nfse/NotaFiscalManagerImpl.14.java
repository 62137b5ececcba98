package financeiro.manager.impl.nfse;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoPlanoConta;
import financeiro.persistencia.tables.nsfe.NotaFiscalTransacao;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Manager for NFS-e records. It generates notes from retention guides and copies service
 * configurations together with their plan-account links.
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

	private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager) ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);

	@Override
	public void gerarNotasByGuias(ArrayList<NotaFiscalGuiaRetencao> guias, NotaFiscalServicoGateway config, Org org, Date dataCompetencia, boolean isLiberarParaTransmissao, String opcaoTipoResponsavel, Transaction trxx, Usuario usuario) throws RemoteException, GenericException {
		if (Validate.isEmpty(guias)) {
			throw new GenericException("Nenhuma guia informada para gerar a NFS-e");
		}

		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para gerar a NFS-e");
		}

		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();

			for (NotaFiscalGuiaRetencao guia : guias) {

				Integer idGuia = guia.getIdNotaFiscalGuiaRetencao();
				Integer idNota = guia.getIdNotaFiscal();

				// The guide is reloaded as active, so the caller's ids are kept first for the
				// error message if it is no longer found.
				guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(guia.getIdNotaFiscalGuiaRetencao(), trxx);

				if (guia == null) {
					throw new GenericException("Não foi encontrada guia para o id: " + idGuia + " da nota fiscal: " + idNota);
				}

				NotaFiscalServico servico = new NotaFiscalServico();
				servico.setIdNotaFiscalServico(guia.getIdNotaFiscalServico());
				servico = (NotaFiscalServico) findByOnlyPrimaryKey(servico, usuario);

				NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
				empresa.setIdNotaFiscalEmpresa(servico.getIdNotaFiscalEmpresa());
				empresa = (NotaFiscalEmpresa) findByPrimaryKey(empresa, usuario);

				Transacao transacao = new Transacao();
				transacao.setIdTransacao(guia.getIdTransacao());
				transacao = (Transacao) findByPrimaryKey(transacao, usuario);

				// Determina o tomador conforme a opcao de responsavel escolhida
				Integer idPerfilTomador = transacao.getIdPagador();
				if ("UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO".equals(opcaoTipoResponsavel)) {
					idPerfilTomador = transacao.getIdResponsavel() != null ? transacao.getIdResponsavel() : transacao.getIdPagador();
				} else if ("UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO".equals(opcaoTipoResponsavel)) {
					idPerfilTomador = transacao.getIdResponsavel();
				} else if ("UTILIZAR_SOMENTE_PAGADOR_TRANSACAO".equals(opcaoTipoResponsavel)) {
					idPerfilTomador = transacao.getIdPagador();
				} else if ("UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel) || "UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel)) {
					ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
					rf.setIdPagador(transacao.getIdPagador());
					rf.setId_org(org.getIdOrg());
					rf.setStatus("ATIVO");

					String where = null;
					// The data_limite filter applies only when the company flag equals 1.
					// Otherwise expired responsibles also match.
					if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
						where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
					}
					ArrayList<ResponsavelFinanceiro> result = super.findByOthersFields(rf, usuario, where, null, 1);
					if (Validate.isNotEmpty(result)) {
						idPerfilTomador = result.get(0).getIdResponsavel();
					} else {
						if ("UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel)) {
							// With no current responsible, this option yields no tomador and the
							// guide fails below.
							idPerfilTomador = null;
						} else {
							// This may still be null if the transaction has no responsible.
							idPerfilTomador = transacao.getIdResponsavel();
						}
					}
				}
				if (idPerfilTomador == null) {
					throw new GenericException("Não foi possível determinar o tomador da NFS-e");
				}

				NotaFiscal nota = criaNotaFiscal(servico, empresa, org, usuario, new Timestamp(Calendar.getInstance().getTimeInMillis()), dataCompetencia, trxx);

				// The id is generated here so the NotaFiscalTransacao below can reference it
				// before either row is inserted.
				nota.setIdNotaFiscal(super.getGen(nota, trxx));
				nota.setIdPerfilTomador(idPerfilTomador);
				nota.setIdNotaFiscalGuiaRetencao(guia.getIdNotaFiscalGuiaRetencao());
				nota.setValorBaseCalculo(0D);
				nota.setValorServicos(guia.getValorLiquido());
				nota.setValorDescontoCondicionado(0D);
				nota.setValorDescontoIncondicionado(0D);
				nota.setValorEncagosRecebidosTransacao(0D);

				NotaFiscalTransacao nft = new NotaFiscalTransacao();
				nft.setIdNotaFiscalTransacao(super.getGen(nft, trxx));
				nft.setIdTransacao(guia.getIdTransacao());
				nft.setIdNotaFiscal(nota.getIdNotaFiscal());
				nft.setDadosBasicos(usuario, true);
				nft.setId_org(org.getIdOrg());
				nft.set_valor(guia.getValorLiquido());
				nft.setValorIssRetidoTransacao(guia.getValorIss());
				// Each note comes from a single transaction, so that transaction carries 100% of
				// the value.
				nft.setPercentualTransacao(100D);
				nft.setValorServicosTransacao(guia.getValorLiquido());
				nft.setValorIssTransacao(guia.getValorIss());
				nft.setValorIssRetidoTransacao(guia.getValorIss());

				ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
				transacoes.add(transacao);
				nota = processaTagsDiscriminacaoServicos(nota, servico, transacoes, usuario);

				// The note is inserted before its transaction link, and only then is the guide
				// pointed at the new note.
				trxx.insert(nota, usuario);
				trxx.insert(nft, usuario);
				guia.setIdNotaFiscal(nota.getIdNotaFiscal());
				guia.setDadosBasicos(usuario, false);
				trxx.update(guia, usuario);

				// The note is re-read through trxx so validation sees the stored row.
				nota = (NotaFiscal) super.findByOnlyPrimaryKey(nota, trxx, usuario);
				// Release happens only when requested and when validation returns no errors.
				// Otherwise the note stays as inserted.
				if (isLiberarParaTransmissao && Validate.isNullOrEmpty(NotaFiscalUtil.getErrosValidacao(nota, config))) {
					nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
					nota.setProcessando(1);
					trxx.update(nota, usuario);
				}
				registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, "Nota Fiscal cadastrada com sucesso", null, null, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, usuario, trxx);
			}

			if (closeConnection) {
				trxx.commitTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// A close failure throws from finally and replaces any exception raised in try.
			try {
				if (closeConnection)
					trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	@Override
	public NotaFiscalServico copiarServico(NotaFiscalServico servico, Usuario usuario) throws RemoteException, GenericException {
		if (servico == null || servico.getIdNotaFiscalServico() == null) {
			throw new GenericException("Nenhum serviço informado");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			// This read and the plan-account read below are made without trxx.
			servico = (NotaFiscalServico) findByOnlyPrimaryKey(servico, usuario);
			NotaFiscalServico novo = (NotaFiscalServico) servico.clone();
			novo.setIdNotaFiscalServico(getGen(novo, trxx));
			novo.setDescricao("Cópia de " + novo.getDescricao());
			novo.setDadosBasicos(usuario, true);
			trxx.insert(novo, usuario);

			NotaFiscalServicoPlanoConta pc = new NotaFiscalServicoPlanoConta();
			pc.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());

			ArrayList<NotaFiscalServicoPlanoConta> planos = findByOthersFields(pc, usuario);
			for (NotaFiscalServicoPlanoConta aux : planos) {
				// Each loaded link is given a new id and the copy's service id, so the original
				// rows are left unchanged.
				aux.setIdNotaFiscalServicoPlanoConta(getGen(aux, trxx));
				aux.setIdNotaFiscalServico(novo.getIdNotaFiscalServico());
				aux.setDadosBasicos(usuario, true);
				trxx.insert(aux, usuario);
			}

			trxx.commitTransaction();

			return novo;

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
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

}
