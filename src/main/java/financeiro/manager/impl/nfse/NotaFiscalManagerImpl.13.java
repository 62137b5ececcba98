package financeiro.manager.impl.nfse;
import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.impl.TransacaoManagerImpl;
import financeiro.manager.impl.helper.TransacaoHelperManagerImpl;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Servico;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencaoSituacaoEnum;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Creates accounts receivable with NFS-e retention guides and recalculates the guide of an
 * existing receivable; each public method runs in one transaction of its own.
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

	private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager) ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);
	
	/**
	 * Builds a receivable of nrParcelas installments plus one retention guide per installment, all
	 * in one transaction. nrParcelas must not be null, since it is unboxed below.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<Transacao> criaContaReceberComGuiaRetencao(PlanoConta pc, Perfil pagador, CentroCusto cc, UnidadeFisica unidadeFisica, String descricao,
			Integer nrParcelas, Double valorBruto, Date dataVencimento, Date dataCompetencia, Servico servico, NotaFiscalServico notaServico, IUsuario usuario) throws RemoteException, GenericException {

		if (Validate.isNullOrEmpty(descricao)) {
			throw new GenericException("Nenhuma descrição informada!");
		}

		if (pc == null) {
			throw new GenericException("Nenhum plano de contas encontrado!");
		}
		// Only analytic ("A") revenue ("SOMA") plans of account and ACTIVE cost centres are
		// accepted.
		if (!"SOMA".equals(pc.getOperacao())) {
			throw new GenericException("O plano de contas informado não é do tipo receita!");
		}
		if (!"A".equals(pc.getTipoConta())) {
			throw new GenericException("Não é possível fazer lançamentos em planos de contas sintéticos.");
		}

		if (pagador == null) {
			throw new GenericException("Nenhum pagador informado");
		}

		if (notaServico == null) {
			throw new GenericException("Nenhum serviço de NFS-e informado");
		}

		if (cc == null) {
			throw new GenericException("Nenhum centro de custos encontrado");
		}
		if (!"ATIVO".equals(cc.getStatus())) {
			throw new GenericException("O centro de custos informado não está ativo!");
		}

		if (unidadeFisica != null) {
			pagador.setIdUnidadeFisica(unidadeFisica.getIdUnidadeFisica());
		}

		// The guide is computed on the installment value, not the total. For example, 100.00 with
		// 3 installments gives a total of 300.00 and three guides, each on 100.00.
		Double valorParcela = valorBruto;
		if (nrParcelas > 0) {
			valorBruto = FinanceiroUtil.multiplica(valorBruto, nrParcelas, 2);
		}

		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			TransacaoManagerImpl tm = (TransacaoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

			Encargo encargo = new Encargo();
			// The IUsuario is cast to Usuario throughout, so any other implementation fails here
			// with ClassCastException.
			encargo.setId_org(((Usuario) usuario).getId_org());
			encargo.setEncargoPadrao(Integer.valueOf(1));
			encargo.setStatus("ATIVO");
			// Only the organisation's default (padrao = 1) ACTIVE charges and discounts are passed
			// on to the generated transactions.
			ArrayList<Encargo> encargos = (ArrayList<Encargo>) findByOthersFields(encargo, (Usuario) usuario);

			Desconto desconto = new Desconto();
			desconto.setId_org(((Usuario) usuario).getId_org());
			desconto.setDescontoPadrao(Integer.valueOf(1));
			desconto.setStatus("ATIVO");
			ArrayList<Desconto> descontos = (ArrayList<Desconto>) findByOthersFields(desconto, (Usuario) usuario);

			TransacaoItem contaReceber = new TransacaoItem();
			contaReceber.setTipo("CONTA_RECEBER");
			contaReceber.setDescricao(descricao);

			contaReceber.setValor(valorBruto);
			contaReceber.setIdPlanoConta(pc.getIdPlanoConta());
			contaReceber.setOperacao(pc.getOperacao());
			contaReceber.setFormaPagamento(TransacaoHelperManagerImpl.getFormaPagamento(dataVencimento, nrParcelas));
			if (servico != null) {
				contaReceber.setAplicaConvenio(servico.getAplicaConvenios());
				contaReceber.setAplicaResponsaveis(servico.getAplicaResponsaveis());
			} else {
				contaReceber.setAplicaConvenio(Integer.valueOf(0));
				contaReceber.setAplicaResponsaveis(Integer.valueOf(0));
			}

			ArrayList<ITransacaoItem> servicos = new ArrayList<>();
			servicos.add(contaReceber);
			servicos = tm.getVencimentosItens4(servicos, (Usuario) usuario);

			// The first item after due-date expansion carries the transactions that the
			// installments are built from.
			ITransacaoItem item = servicos.get(0);

			ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(item.getTransacoes(), servicos, false, (Usuario) usuario);
			NotaFiscalGuiaRetencao guiaBase = NotaFiscalUtil.calcularGuiaRetencao(notaServico, valorParcela, true);
			ArrayList<NotaFiscalGuiaRetencao> guias = new ArrayList<>();
			// UMA GUIA DE RETENCAO POR PARCELA, COM OS ITENS REFERENCIANDO A GUIA
			for (Transacao transacao : transacoes) {
				if (transacao.getItens() == null)
					transacao.setItens(new ArrayList<>(0));
				// Each installment gets its own copy of the base guide with a fresh id. Its items
				// are cloned and pointed at that id through idReferencia, so no guide shares item
				// objects with another.
				NotaFiscalGuiaRetencao guia = (NotaFiscalGuiaRetencao) guiaBase.clone();
				// The id is generated before the items are cloned so that idReferencia can point
				// at it.
				guia.setIdNotaFiscalGuiaRetencao(getGen(guia, trxx));
				guia.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
				guia.setItens(new ArrayList<>());
				for (TransacaoItem ti : guiaBase.getItens()) {
					TransacaoItem tiClone = ti.cloneTransacaoItem();
					tiClone.setIdReferencia(guia.getIdNotaFiscalGuiaRetencao());
					guia.getItens().add(tiClone);
				}

				transacao.getItens().addAll(guia.getItens());
				guias.add(guia);
			}
			// The totals are recomputed after the retention items are appended, so each
			// transaction value includes them.
			transacoes = tm.calcularValorTransacaoSomaItens(transacoes, (Usuario) usuario);

			// Every item, including the retention items added above, is allocated 100% to the
			// given cost centre.
			for (Transacao transacao : transacoes) {
				ArrayList<TransacaoItem> itens = transacao.getItens();
				for (TransacaoItem ti : itens) {
					RateioCentroCusto rcc = new RateioCentroCusto();
					rcc.setIdCentroCusto(cc.getIdCentroCusto());
					rcc.setPercentual(Double.valueOf(100.0D));
					ti.getCentrosCusto().add(rcc);
				}
			}

			transacoes = tm.gerarTransacoes4(
					pagador, 
					transacoes, 
					encargos, 
					descontos, 
					new ArrayList<IConvenioTransacao>(0), 
					new ArrayList<IPagadorItem>(0), 
					dataCompetencia, 
					false, 
					false, 
					"", 
					Transacao.OUTROS, 
					(Usuario) usuario, 
					trxx);

			// The i-th guide takes the id of the i-th returned transaction. This pairing holds
			// only if gerarTransacoes4 keeps the order and count of the list it receives.
			for (int i = 0; i < guias.size(); i++) {
				NotaFiscalGuiaRetencao guia = guias.get(i);
				guia.setIdTransacao(((Transacao) transacoes.get(i)).getIdTransacao());
				guia.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
				guia.setDadosBasicos(usuario, true);
				trxx.insert(guia, usuario);
			}

			trxx.commitTransaction();
			return transacoes;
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

	/**
	 * Replaces the retention guide of an open, active revenue transaction that belongs to a
	 * legal-entity payer, based on its principal service item.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void geraGuiaRetencaoParaTransacaoExistente(Integer idTransacao, NotaFiscalServico servico, Usuario usuario) throws RemoteException, GenericException {
		if (idTransacao == null) {
			throw new GenericException("Nenhuma transação informada");
		}
		if (servico == null || servico.getIdNotaFiscalServico() == null) {
			throw new GenericException("Nenhum serviço informado");
		}

		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			Transacao transacao = new Transacao();
			transacao.setIdTransacao(idTransacao);
			transacao = (Transacao) findByOnlyPrimaryKey(transacao, usuario);

			if (transacao == null || transacao.getIdTransacao() == null) {
				throw new GenericException("A transação não foi encontrada");
			}
			if (!Transacao.RECEITA.equals(transacao.getOperacao())) {
				throw new GenericException("A transação informada não é do tipo RECEITA");
			}

			if (!Transacao.ATIVO.equals(transacao.getStatus())) {
				throw new GenericException("A transação informada não está ATIVA");
			}
			if (!Transacao.ABERTO.equals(transacao.getSituacao())) {
				throw new GenericException("A transação informada não está ABERTA");
			}

			// AO RECALCULAR UMA GUIA, SERA NECESSARIO CANCELAR A NOTA EXISTENTE DA TRANSACAO
			String whereNF = "" + " 1=1 " + " and nf.nfse_status not in ('CANCELADA', 'CANCELADA_MANUALMENTE', 'DESCARTADA', 'CANCELADA_POR_EXCESSO_TENTATIVAS') " + " and nf.id_nota_fiscal in ( " + " \tselect "
					+ "\t\t\tnft.id_nota_fiscal " + "\t\tfrom " + "\t\t\ttb_nota_fiscal_transacao nft " + "\t\twhere " + "\t\t\tnft.id_nota_fiscal = nf.id_nota_fiscal "
					+ "\t\t\tand nft.id_transacao = " + transacao.getIdTransacao() + " ) ";
			// Looks for a note linked to the transaction that is not cancelled or discarded; such
			// a note is cancelled within this same transaction.
			NotaFiscal nf = (NotaFiscal) findByPrimaryKey(new NotaFiscal(), usuario, whereNF);
			if (nf != null && nf.getIdNotaFiscal() != null) {

				if (!NotaFiscal.NFSE_AUTORIZADA.equals(nf.getNfseStatus())) {
					throw new GenericException("A transação possui uma NFS-e autorizada");
				}

				cancelamentoManual(nf, "Recalculo da Retenção de Tributos", true, usuario, trxx);
			}

			Perfil pagador = new Perfil();
			pagador.setIdPerfil(transacao.getIdPagador());
			pagador = (Perfil) findByOnlyPrimaryKey(pagador, usuario);

			// Retention is only generated when the payer is a legal entity ("JURIDICA").
			if (!"JURIDICA".equals(pagador.getTipoPessoa())) {
				throw new GenericException("O pagador da transação não é uma pessoa jurídica");
			}

			TransacaoManager tm = new TransacaoManagerImpl();
			// The principal item is a positive CONTA_RECEBER on a revenue plan that references no
			// guide and has no agreement. It must not be a transferred-value line, and the
			// transaction it references must have no guide of its own.
			String whereItem =
			// ITEM PRINCIPAL
			"".concat(" ti.id_transacao = ").concat(Integer.toString(transacao.getIdTransacao())).concat(" ") + " and ti.tipo = 'CONTA_RECEBER' "
					+ " and COALESCE(ti.id_referencia, 0) = 0 " + " and COALESCE(ti.aplica_convenio, 0) = 0 " + " and COALESCE(ti.id_convenio, 0) = 0 " + " and pc.operacao = 'SOMA' "
					+ " and ti.valor > 0 " + ""
					// SOMENTE O ITEM DE MAIOR VALOR NA TRANSACAO
					+ " and ti.id_transacao_item not in ( " + " \tselect " + "\t\t\tti2.id_transacao_item " + "\t\tfrom " + "\t\t\ttb_transacao_item ti2 "
					+ "\t\twhere " + "\t\t\tti2.id_transacao_item <> ti.id_transacao_item " + "\t\t\tand ti2.id_transacao = ti.id_transacao " + "\t\t\tand ti2.valor > ti.valor " + " ) " + ""
					+ " and lower(ti.descricao) not like '%(valor transferido da transação%' " + " and t.id_transacao_referencia not in ( " + " \tselect " + "\t\t\tnfgr2.id_transacao "
					+ "\t\tfrom " + "\t\t\ttb_nota_fiscal_guia_retencao nfgr2 " + "\t\twhere " + "\t\t\tnfgr2.id_transacao = t.id_transacao_referencia " + " ) ";

			TransacaoItem itemPrincipal = new TransacaoItem();
			itemPrincipal = (TransacaoItem) findByPrimaryKey(itemPrincipal, trxx, usuario, whereItem);

			if (itemPrincipal == null || itemPrincipal.getIdTransacaoItem() == null) {
				throw new GenericException("Não foi encontrado o Item de serviço principal da Transação");
			}

			// INSERIR RETENCOES, SE EXISTIR DEDUCOES NA GUIA
			NotaFiscalGuiaRetencao guiaToInsert = NotaFiscalUtil.calcularGuiaRetencao(servico, itemPrincipal.getValor(), true);
			// A new guide and its items are only created when the recalculated deductions are
			// positive. Otherwise the old ones are simply cancelled.
			boolean addNovoItem = guiaToInsert.getValorDeducoes() > 0;

			// CANCELAR AS GUIAS E OS ITENS ANTIGOS
			List<NotaFiscalGuiaRetencao> existentes = notaFiscalGuiaRetencaoManager.findGuiasRetencaoAtivasByIdTransacao(transacao.getIdTransacao(), null);
			// Existing active guides are cancelled and their GUIA_RETENCAO items removed before
			// the new guide is inserted, so only one guide stays active.
			if (!existentes.isEmpty()) {
				for (NotaFiscalGuiaRetencao nfgr : existentes) {
					this.alterarSituacaoGuiaRetencaoById(nfgr.getIdNotaFiscalGuiaRetencao(), NotaFiscalGuiaRetencaoSituacaoEnum.CANCELADA, usuario);
				}

				// REMOVE OS ITENS DE GUIA RETENCAO
				TransacaoItem item = new TransacaoItem();
				item.setIdTransacao(transacao.getIdTransacao());
				item.setTipo("GUIA_RETENCAO");
				ArrayList<TransacaoItem> toRemove = (ArrayList<TransacaoItem>) findByOthersFields(item, trxx, usuario);
				// The two flags are true only when no new guide follows this removal.
				tm.removerTransacaoItens(transacao.getIdTransacao(), toRemove, "Recalculo da Retenção de Tributos", !addNovoItem, !addNovoItem, usuario, trxx);
			}

			// CASO SEJA NECESSARIO CRIAR A NOVA GUIA DE RECOLHIMENTO/RETENÇÃO
			if (addNovoItem) {
				// GERAR A GUIA DE RETENCAO
				guiaToInsert.setIdNotaFiscalGuiaRetencao(getGen(guiaToInsert, trxx));
				guiaToInsert.setIdTransacao(transacao.getIdTransacao());
				guiaToInsert.setSituacao(NotaFiscalGuiaRetencaoSituacaoEnum.ATIVA);
				guiaToInsert.setDadosBasicos(usuario, true);
				trxx.insert(guiaToInsert, usuario);

				// COPIAR OS ITENS DE RETENCAO PARA A LISTA DA TRANSACAO
				ArrayList<ITransacaoItem> tributos = new ArrayList<>();
				for (TransacaoItem ti : guiaToInsert.getItens()) {
					TransacaoItem tiClone = ti.cloneTransacaoItem();
					tiClone.setIdReferencia(guiaToInsert.getIdNotaFiscalGuiaRetencao());
					tributos.add(tiClone);
				}

				transacao = tm.adicionarItensTransacao(transacao, tributos, usuario, trxx);

				// RECALCULAR MANUALMENTE OS BOLETOS
				ConfiguracaoFinanceiro configFinanc = new ConfiguracaoFinanceiro();
				configFinanc.setId_org(usuario.getId_org());
				configFinanc = (ConfiguracaoFinanceiro) super.findByCache(configFinanc, usuario);
				// Boletos are regenerated unless the organisation's configuration exists and its
				// flag equals 1; a missing configuration counts as "regenerate".
				if (configFinanc == null || configFinanc.getNaoGeralBoletoAutomaticamenteAoAplicarConvenios() != 1) {
					// Selects boletos of this transaction that are CANCELADO and were changed
					// today.
					String whereBol = ""
							+ " DATE(b.data_alteracao) = CURRENT_DATE() "
							+ " AND b.id_boleto IN ("
							+ " \t\tSELECT "
							+ "\t\t\tbt.id_boleto "
							+ "\t\tFROM "
							+ "\t\t\ttb_boleto_transacao bt "
							+ "\t\tWHERE "
							+ "\t\t\tbt.id_transacao IN (" + transacao.getIdTransacao() + ") "
							+ " ) ";
					Boleto boleto = new Boleto();
					boleto.setStatus("CANCELADO");
					ArrayList<Boleto> boletos = (ArrayList<Boleto>) super.findByOthersFields(boleto, trxx, usuario, whereBol, null, null);

					// One new boleto is created for each such boleto, using that boleto's
					// receiving method.
					for(Boleto b : boletos) {
						MetodoRecebimento mr = new MetodoRecebimento(b.getIdMetodoRecebimento());
						mr = (MetodoRecebimento) findByOnlyPrimaryKey(mr, trxx, usuario);

						BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

						bm.criarBoleto(transacao, null, mr, false, usuario, trxx);
					}

				}
			}

			trxx.commitTransaction();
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
