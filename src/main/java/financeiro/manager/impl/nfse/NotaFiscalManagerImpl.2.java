package financeiro.manager.impl.nfse;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import jdaap.gui.util.Sorter;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Generates NFS-e notes for a set of transactions, one note per transaction or one per tomador
 * group.
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {
	private NotaFiscalGuiaRetencaoManager	notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager) ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);

	/**
	 * Validates input, filters ineligible transactions, emits guide-based notes, then emits the
	 * remaining notes, either individually or grouped according to opcaoTipoResponsavel.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void geraNotaFiscal(ArrayList<Transacao> transacoes, NotaFiscalServico servico, NotaFiscalEmpresa empresa, Date dataCompetencia, String opcaoTipoResponsavel, boolean isAgruparMesmoPagador, Org org, Usuario usuario, boolean isLiberarParaTransmissao) throws RemoteException, GenericException {
		// All argument checks run before a transaction is opened, so invalid input leaves nothing
		// to roll back.
		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			throw new GenericException("Nenhuma Empresa da NFS-e informada.");
		}
		if (empresa.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
		}
		if (Validate.isEmpty(transacoes)) {
			throw new GenericException("Nenhuma Transação para a emissão da NFS-e.");
		}
		if (servico == null || servico.getIdNotaFiscalServico() == null) {
			throw new GenericException("Nenhum Serviço informado.");
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum Usuário informado.");
		}
		if (org == null || org.getIdOrg() == null) {
			throw new GenericException("Nenhuma Org informada.");
		}
		if (dataCompetencia == null) {
			throw new GenericException("Nenhuma Data de Competência informada.");
		}
		if (Validate.isNullOrEmpty(opcaoTipoResponsavel)) {
			throw new GenericException("Nenhuma forma de seleção do tomador foi informada.");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			// The service is reloaded inside the transaction so that its status is checked against
			// stored data, not the caller's copy.
			servico = (NotaFiscalServico) super.findByOnlyPrimaryKey(servico, trxx, usuario);
			if (!"ATIVO".equals(servico.getStatus())) {
				throw new GenericException("O serviço " + servico.getDescricao() + " não está ATIVO no sistema.");
			}
			// The bulk reload keeps only transactions with operation '+', a non-zero original
			// value and status ATIVO. It also drops any transaction already linked to a note that
			// is authorized, registered, sent, failed on sending, or in any AGUARDANDO status. The
			// returned list can therefore be shorter than the one passed in.
			String whereBulk = " and t.id_transacao not in ("
					// Transações que já possuem NFS-e autorizada, registrada, enviada, com erro de envio ou aguardando
					// não podem se repetir na emissão das Notas Fiscais.
					+ "\t\t\tselect "
					+ "\t\t\t\tnft.id_transacao "
					+ "\t\t\tfrom "
					+ "\t\t\t\ttb_nota_fiscal_transacao nft "
					+ "\t\t\t\t\tjoin tb_nota_fiscal nf2 on (nf2.id_nota_fiscal = nft.id_nota_fiscal) "
					+ "\t\t\twhere "
					+ "\t\t\t\tnft.id_transacao = t.id_transacao "
					+ "\t\t\t\t\tand "
					+ "\t\t\t\t( "
					+ "\t\t\t\t\tnf2.nfse_status in ('AUTORIZADA', 'REGISTRADA', 'ERRO_ENVIO', 'ENVIADA') "
					+ "\t\t\t\t\tOR "
					+ "\t\t\t\t\tnf2.nfse_status LIKE 'AGUARDANDO%' "
					+ "\t\t\t\t) "
					+ "\t) and t.operacao = '+' and t.valor_original <> 0 and t.status = 'ATIVO' ";
			ArrayList<Transacao>	transacoesNovas = new ArrayList<Transacao>(0);
			transacoes = (ArrayList<Transacao>) super.bulkSelect(transacoes, whereBulk, trxx, usuario);
			for (Transacao tr : transacoes) {
				if (tr.getIdTransacao() == null) {
					throw new GenericException("Existem transações sem o ID informado.");
				}
				if (tr != null && !Transacao.CANCELADO.equals(tr.getStatus()) && !"-".equals(tr.getOperacao()) && tr.getValorOriginal().doubleValue() != 0) {
					transacoesNovas.add(tr);
					// A single BAIXADA transaction turns off grouping for the whole batch, so
					// every eligible transaction then gets its own note.
					if (Transacao.BAIXADA.equals(tr.getSituacao())) {
						isAgruparMesmoPagador = false;
					}
				}
			}
			if (Validate.isEmpty(transacoesNovas)) {
				throw new GenericException("As transações selecionadas não são elegíveis para a emissão de novas Notas Fiscais.");
			}
			transacoes.clear();
			transacoes.addAll(transacoesNovas);
			// Transactions with an active retention guide get their notes through
			// gerarNotasByGuias. They are removed from the regular flow below so that no second
			// note is generated for them.
			List<NotaFiscalGuiaRetencao> guias = notaFiscalGuiaRetencaoManager.findGuiasRetencaoAtivasByListTransacao(transacoes, trxx);
			ArrayList<Transacao>	transacoesToRemove = new ArrayList<Transacao>(0);
			for (NotaFiscalGuiaRetencao g: guias) {
				Optional<Transacao> ff = transacoes.stream().filter(x -> x.getIdTransacao().equals(g.getIdTransacao())).findFirst();
				if (ff.isPresent()) {
					transacoesToRemove.add(ff.get());
				}
			}
			// The gateway configuration is loaded only when there are guide notes to generate.
			if (!guias.isEmpty()) {
				NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
				configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
				configGateway = (NotaFiscalServicoGateway) this.findByOnlyPrimaryKey(configGateway, null);
				this.gerarNotasByGuias((ArrayList<NotaFiscalGuiaRetencao>) guias, configGateway, org, dataCompetencia, isLiberarParaTransmissao, opcaoTipoResponsavel, trxx, usuario);
			}
			// Removal happens only after the guide notes are generated, and only the guide
			// transactions are taken out.
			transacoes.removeAll(transacoesToRemove);
			if (!transacoes.isEmpty()) {
				if (!isAgruparMesmoPagador) {
					for (Transacao tr : transacoes) {
						ArrayList<Transacao>	aux = new ArrayList<Transacao>(0);
						aux.add(tr);
						Integer idTomadorNFSe = tr.getIdPagador();
						if ("UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO".equals(opcaoTipoResponsavel)) {
							idTomadorNFSe = tr.getIdResponsavel() != null ? tr.getIdResponsavel() : tr.getIdPagador();
						} else if ("UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO".equals(opcaoTipoResponsavel)) {
							idTomadorNFSe = tr.getIdResponsavel();
						} else if ("UTILIZAR_SOMENTE_PAGADOR_TRANSACAO".equals(opcaoTipoResponsavel)) {
							idTomadorNFSe = tr.getIdPagador();
						} else if ("UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel) || "UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel)) {
							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(tr.getIdPagador());
							rf.setId_org(org.getIdOrg());
							rf.setStatus("ATIVO");
							
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							
							ArrayList<ResponsavelFinanceiro>	result = (ArrayList<ResponsavelFinanceiro>) super.findByOthersFields(rf, usuario, where, null, 1);
							
							if (Validate.isNotEmpty(result)) {
								idTomadorNFSe = result.get(0).getIdResponsavel();
							} else if ("UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel)){
								idTomadorNFSe = null;
							} else {
								idTomadorNFSe = tr.getIdResponsavel();
							}
						}
						// Transactions without a resolvable tomador are skipped silently rather
						// than failing the batch.
						if (idTomadorNFSe == null) {
							continue;
						}
						this.geraNotaFiscal(idTomadorNFSe, aux, servico, empresa, dataCompetencia, org, usuario, trxx, false, isLiberarParaTransmissao);
					}
				} else {
					// Keyed by tomador id, so put replaces an earlier group with the same key. In
					// the vigente modes, two pagadores that resolve to the same responsible end up
					// with only the later group.
					Map<Integer, ArrayList<Transacao>> notasEmitir = new HashMap<Integer, ArrayList<Transacao>>(0);
					if ("UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO".equals(opcaoTipoResponsavel)) {
						transacoes = Sorter.sortBy2("idPagador", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							// The key is the transaction's responsible when present, otherwise its
							// payer. The grouping below collects transactions matching the key as
							// either payer or responsible.
							Integer idPagador = tr.getIdResponsavel() != null ? tr.getIdResponsavel() : tr.getIdPagador();
							if (!pagadores.contains(idPagador)) {
								pagadores.add(idPagador);
							}
						}
						for (Integer idPagador : pagadores) {
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (tr.getIdPagador() != null && tr.getIdPagador().equals(idPagador)) {
									agrupadas.add(tr);
								} else if (tr.getIdResponsavel() != null && tr.getIdResponsavel().equals(idPagador)) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							notasEmitir.put(idPagador, agrupadas);
						}
					} else if ("UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO".equals(opcaoTipoResponsavel)) {
						transacoes = Sorter.sortBy2("idResponsavel", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							// In this mode, transactions without a responsible are left out of
							// every note.
							if (tr.getIdResponsavel() == null || pagadores.contains(tr.getIdResponsavel())) {
								continue;
							}
							pagadores.add(tr.getIdResponsavel());
						}
						for (Integer idResponsavel : pagadores) {
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (idResponsavel.equals(tr.getIdResponsavel())) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							// Transactions inside a note are ordered by due date.
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(idResponsavel, agrupadas);
						}
					} else if ("UTILIZAR_SOMENTE_PAGADOR_TRANSACAO".equals(opcaoTipoResponsavel)) {
						transacoes = Sorter.sortBy2("idPagador", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							if (!pagadores.contains(tr.getIdPagador())) {
								pagadores.add(tr.getIdPagador());
							}
						}
						for (Integer idPagador : pagadores) {
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (tr.getIdPagador().equals(idPagador)) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(idPagador, agrupadas);
						}
					} else if ("UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel)) {
						transacoes = Sorter.sortBy2("idPagador", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							if (!pagadores.contains(tr.getIdPagador())) {
								pagadores.add(tr.getIdPagador());
							}
						}
						for (Integer idPagador : pagadores) {
							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(idPagador);
							rf.setId_org(org.getIdOrg());
							rf.setStatus("ATIVO");
							
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							
							ArrayList<ResponsavelFinanceiro>	result = (ArrayList<ResponsavelFinanceiro>) super.findByOthersFields(rf, usuario, where, null, 1);
							// Payers with no current financial responsible are skipped, so their
							// transactions produce no note.
							if (Validate.isEmpty(result)) {
								continue;
							}
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (tr.getIdPagador().equals(idPagador)) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(result.get(0).getIdResponsavel(), agrupadas);
						}
					} else if ("UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE".equals(opcaoTipoResponsavel)) {
						transacoes = Sorter.sortBy("idResponsavel", transacoes, true);
						ArrayList<Integer>	pagadores = new ArrayList<Integer>(0);
						for (Transacao tr : transacoes) {
							if (tr.getIdResponsavel() != null && !pagadores.contains(tr.getIdResponsavel())) {
								pagadores.add(tr.getIdResponsavel());
							}
						}
						for (Integer idResponsavel : pagadores) {
							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(idResponsavel);
							rf.setId_org(org.getIdOrg());
							rf.setStatus("ATIVO");
							
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)) {
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							
							ArrayList<ResponsavelFinanceiro>	result = (ArrayList<ResponsavelFinanceiro>) super.findByOthersFields(rf, usuario, where, null, 1);
							// Falls back to the transaction's responsible when no current
							// financial responsible is found.
							Integer idResponsavelParaNFSe = idResponsavel;
							if (!Validate.isEmpty(result)) {
								idResponsavelParaNFSe = result.get(0).getIdResponsavel();
							}
							ArrayList<Transacao>	agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr : transacoes) {
								if (tr.getIdPagador().equals(idResponsavel)) {
									agrupadas.add(tr);
								}
							}
							if (Validate.isEmpty(agrupadas)) {
								continue;
							}
							agrupadas = Sorter.sortBy2("dataVencimento", agrupadas, true);
							notasEmitir.put(idResponsavelParaNFSe, agrupadas);
						}
					}
					// Throwing here also rolls back any notes already generated from retention
					// guides.
					if (notasEmitir.isEmpty()) {
						throw new GenericException("Nenhuma NFS-e para emitir utilizando o agrupamento: " + opcaoTipoResponsavel);
					}
					// HashMap iteration order is unspecified, so notes are not emitted in the
					// sorted order of tomadores.
					Iterator<Map.Entry<Integer, ArrayList<Transacao>>>	iterator = notasEmitir.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Integer, ArrayList<Transacao>>	entry = iterator.next();
						this.geraNotaFiscal(entry.getKey(), entry.getValue(), servico, empresa, dataCompetencia, org, usuario, trxx, false, isLiberarParaTransmissao);
					}
				}
			}
			// All notes, including those from retention guides, share one transaction. Any
			// exception rolls back every note of the batch and is rethrown wrapped in
			// GenericException.
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {trxx.rollbackTransaction();} catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { trxx.closeConnection();} catch (SQLException e) { e.printStackTrace(); throw new GenericException(e); }
		}
	}

}
