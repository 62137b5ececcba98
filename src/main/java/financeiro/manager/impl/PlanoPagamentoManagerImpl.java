/*
 * Maintains payment plans and the installments derived from them: it copies a plan with all its
 * child rows, computes installments from a plan's services, stores them, and pushes plan
 * installments onto the installments of contracts that use the plan. Installments are computed by
 * grouping services by their group text and turning each group into dated transactions through
 * TransacaoManager, one installment per transaction. Writes go through a Transaction from
 * DataModulo that most public methods start, commit, roll back on any exception and close, while
 * removerParcelasPlanoPagamento can instead join a caller's transaction. Changes to installments
 * are first checked by validarAlteracaoParcela, which refuses them once non-cancelled transactions
 * exist, depending on the organisation's financial configuration.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.PlanoPagamentoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Contrato;
import financeiro.persistencia.tables.ContratoParcela;
import financeiro.persistencia.tables.ContratoParcelaItem;
import financeiro.persistencia.tables.GrupoServico;
import financeiro.persistencia.tables.IPlanoItem;
import financeiro.persistencia.tables.IPlanoParcela;
import financeiro.persistencia.tables.IPlanoServico;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoConvenio;
import financeiro.persistencia.tables.PlanoPagamentoDesconto;
import financeiro.persistencia.tables.PlanoPagamentoParcela;
import financeiro.persistencia.tables.PlanoPagamentoParcelaDesconto;
import financeiro.persistencia.tables.PlanoPagamentoParcelaItem;
import financeiro.persistencia.tables.PlanoPagamentoServico;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.UnidadeFisicaPlanoPagamento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jdaap.gui.util.Sorter;

import lombok.SneakyThrows;

import swa.persistency.DataModulo;
import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Holds no fields of its own; reads and writes go through the finders, id generator and delete
 * helpers inherited from ObjectManagerImpl, so an instance keeps no state between calls.
 */
public class PlanoPagamentoManagerImpl extends ObjectManagerImpl implements PlanoPagamentoManager {

	public PlanoPagamentoManagerImpl()
		throws java.rmi.RemoteException 	{
		super();
	}
	
	/**
	 * Copies the plan and every row hanging off it, in this order: services, discounts, agreements
	 * (convenios), installments with their items and installment discounts, then physical units.
	 * Each copy is a clone that gets a fresh id from getGen and is re-pointed at its new parent,
	 * so the source rows keep their ids. All inserts share one transaction, so a failure rolls
	 * back the whole copy and is rethrown wrapped in GenericException. Returns the new plan, whose
	 * description is the old one prefixed with "Cópia de ".
	 */
	@SneakyThrows
	@SuppressWarnings("resource")
	@Override
	public PlanoPagamento replicarPlanoPagamento(PlanoPagamento plano, Usuario usuario)
	throws GenericException, java.rmi.RemoteException{
		
		if (plano == null || plano.getIdPlanoPagamento() == null) {
			throw new GenericException("Nenhum plano de pagamento informado para esta operação.");
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para esta operação.");
		}
		// The clone is made before the try block, so an exception from clone is not caught by the
		// rollback logic below; @SneakyThrows lets its checked exception pass without a throws
		// clause.
		PlanoPagamento novo = (PlanoPagamento) plano.clone();
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			novo.setDescricao("Cópia de "+plano.getDescricao());
			// The copy gets its own generated id before it is inserted; every child copy below
			// uses this id as its new parent.
			novo.setIdPlanoPagamento(super.getGen(novo, trxx));
			novo.setDadosBasicos(usuario, true);
			trxx.insert(novo,usuario);
			
			
			{/*PLANO PAGAMENTO SERVICO*/
				PlanoPagamentoServico pps=new PlanoPagamentoServico();
				pps.setIdPlanoPagamento(plano.getIdPlanoPagamento());
				ArrayList<PlanoPagamentoServico> servicos = super.findByOthersFields(pps, trxx, usuario, null, null, null);
				for ( PlanoPagamentoServico desc : servicos) {
					PlanoPagamentoServico descNovo = (PlanoPagamentoServico) desc.clone();
					/*nao necessariamente deve ter os mesmos ids do pai
					 * se copiar o id, pode causar constraint de chave primaria duplicada com o pai */
					descNovo.setIdPlanoPagamentoServico(super.getGen(descNovo, trxx));
					descNovo.setIdPlanoPagamento(novo.getIdPlanoPagamento());
					descNovo.setDadosBasicos(usuario, true);
					trxx.insert(descNovo, usuario);
				}
			}
			
			// Maps each source discount id to its copy's id so that installment discounts copied
			// later point at the new plan's discounts; it must be filled before the installment
			// block runs.
			Map<Integer, Integer> idsDescontoNovos = new HashMap<>();
			{/*PLANO PAGAMENTO DESCONTO*/
				PlanoPagamentoDesconto ppd=new PlanoPagamentoDesconto();
				ppd.setIdPlanoPagamento(plano.getIdPlanoPagamento());
				ArrayList<PlanoPagamentoDesconto> descontos = super.findByOthersFields(ppd, trxx, usuario, null, null, null);
				for ( PlanoPagamentoDesconto desc : descontos) {
					PlanoPagamentoDesconto descNovo = (PlanoPagamentoDesconto) desc.clone();
					/*nao necessariamente deve ter os mesmos ids do pai
					 * se copiar o id, pode causar constraint de chave primaria duplicada com o pai */
					descNovo.setIdPlanoPagamentoDesconto(super.getGen(descNovo, trxx));
					descNovo.setIdPlanoPagamento(novo.getIdPlanoPagamento());
					descNovo.setDadosBasicos(usuario, true);
					trxx.insert(descNovo, usuario);
					// Example: source discount 7 copied with generated id 42 stores 7 → 42, and an
					// installment discount referring to 7 is later written with 42.
					idsDescontoNovos.put(desc.getIdPlanoPagamentoDesconto(), descNovo.getIdPlanoPagamentoDesconto());
				}
			}
			
			{/*PLANO PAGAMENTO CONVENIO*/
				PlanoPagamentoConvenio ppc=new PlanoPagamentoConvenio();
				ppc.setIdPlanoPagamento(plano.getIdPlanoPagamento());
				ArrayList<PlanoPagamentoConvenio> convenios = super.findByOthersFields(ppc, trxx, usuario, null, null, null);
				for ( PlanoPagamentoConvenio desc : convenios) {
					PlanoPagamentoConvenio convNovo = (PlanoPagamentoConvenio) desc.clone();
					/*nao necessariamente deve ter os mesmos ids do pai
					 * se copiar o id, pode causar constraint de chave primaria duplicada com o pai */
					convNovo.setIdPlanoPagamentoConvenio(super.getGen(convNovo, trxx));
					convNovo.setIdPlanoPagamento(novo.getIdPlanoPagamento());
					convNovo.setDadosBasicos(usuario, true);
					trxx.insert(convNovo, usuario);
				}
			}
			
			{/*PLANO PAGAMENTO PARCELA*/
				PlanoPagamentoParcela ppp=new PlanoPagamentoParcela();
				ppp.setIdPlanoPagamento(plano.getIdPlanoPagamento());
				// Child rows are always looked up with the source ids (plano, parc), never the
				// copies, so each lookup reads the original rows.
				ArrayList<PlanoPagamentoParcela> parcelas = super.findByOthersFields(ppp, trxx, usuario, null, null, null);
				// cria os itens e se liga as parcelas criadas
				for (PlanoPagamentoParcela parc : parcelas) {
					PlanoPagamentoParcela parcNova = (PlanoPagamentoParcela) parc.clone();
					/*nao necessariamente deve ter os mesmos ids do pai
					 * se copiar o id, pode causar constraint de chave primaria duplicada com o pai */
					parcNova.setIdPlanoPagamentoParcela(super.getGen(parcNova, trxx));
					parcNova.setIdPlanoPagamento(novo.getIdPlanoPagamento());
					parcNova.setDadosBasicos(usuario, true);
					trxx.insert(parcNova, usuario);
					
					PlanoPagamentoParcelaItem pppi=new PlanoPagamentoParcelaItem();
					// Items are found by the source installment id and attached to the new
					// installment's id.
					pppi.setIdPlanoPagamentoParcela(parc.getIdPlanoPagamentoParcela());
					ArrayList<PlanoPagamentoParcelaItem> itens = super.findByOthersFields(pppi, trxx, usuario, null, null, null);
					for(PlanoPagamentoParcelaItem it : itens) {
						PlanoPagamentoParcelaItem itNovo = (PlanoPagamentoParcelaItem) it.clone();
						/*nao necessariamente deve ter os mesmos ids do pai
						 * se copiar o id, pode causar constraint de chave primaria duplicada com o pai */
						itNovo.setIdPlanoPagamentoParcelaItem(super.getGen(itNovo, trxx));
						itNovo.setIdPlanoPagamentoParcela(parcNova.getIdPlanoPagamentoParcela());
						itNovo.setDadosBasicos(usuario, true);
						trxx.insert(itNovo, usuario);
					}
					
					PlanoPagamentoParcelaDesconto pppd=new PlanoPagamentoParcelaDesconto();
					pppd.setIdPlanoPagamentoParcela(parc.getIdPlanoPagamentoParcela());
					ArrayList<PlanoPagamentoParcelaDesconto> descParcela = super.findByOthersFields(pppd, trxx, usuario, null, null, null);
					for(PlanoPagamentoParcelaDesconto dp : descParcela) {
						PlanoPagamentoParcelaDesconto dpNovo = (PlanoPagamentoParcelaDesconto) dp.clone();
						// Installment discounts reference the plan, the installment and a plan
						// discount; all three are rewritten to the copies. A discount id absent
						// from idsDescontoNovos yields null here.
						dpNovo.setIdPlanoPagamentoParcelaDesconto(super.getGen(dpNovo, trxx));
						dpNovo.setIdPlanoPagamento(novo.getIdPlanoPagamento());
						dpNovo.setIdPlanoPagamentoParcela(parcNova.getIdPlanoPagamentoParcela());
						dpNovo.setIdPlanoPagamentoDesconto(idsDescontoNovos.get(dp.getIdPlanoPagamentoDesconto()));
						dpNovo.setDadosBasicos(usuario, true);
						trxx.insert(dpNovo, usuario);
					}
				}
			}
			{/*UNIDADE FISICA PLANO PAGAMENTO*/
				UnidadeFisicaPlanoPagamento uf=new UnidadeFisicaPlanoPagamento();
				uf.setIdPlanoPagamento(plano.getIdPlanoPagamento());
				ArrayList<UnidadeFisicaPlanoPagamento> unidades= super.findByOthersFields(uf, trxx, usuario, null, null, null);
				for ( UnidadeFisicaPlanoPagamento uni : unidades) {
					UnidadeFisicaPlanoPagamento uniNova = (UnidadeFisicaPlanoPagamento) uni.clone();
					/*nao necessariamente deve ter os mesmos ids do pai
					 * se copiar o id, pode causar constraint de chave primaria duplicada com o pai */
					uniNova.setIdUnidadeFisicaPlanoPagamento(super.getGen(uniNova, trxx));
					uniNova.setIdPlanoPagamento(novo.getIdPlanoPagamento());
					uniNova.setDadosBasicos(usuario, true);
					trxx.insert(uniNova, usuario);
				}
			}

			// Commit happens only after every block has inserted its copies, so a partial copy is
			// not kept.
			trxx.commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// Any failure, checked or not, is rolled back and rethrown as GenericException; a
			// failed rollback is only printed.
			throw new GenericException(e);
		}finally {
			try {
				// The connection is closed on every path; a close failure throws a new
				// GenericException that replaces the return value or any earlier exception.
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		return novo;
	}
	

	/**
	 *
	 * Método que calculo todas os itens e parcelas do plano.
	 * não persiste, para percistir chame criarParcelasPlanoPagamento
	 *
	 */


	@Override
	public ArrayList<IPlanoParcela> calcularParcelasPlanoPagamento(PlanoPagamento plano, ArrayList<IPlanoServico> servicos,Date dataPrimeiraParcela,  Usuario usuario) throws GenericException, java.rmi.RemoteException {
	
		// Reads the organisation's ConfiguracaoFinanceiro through the cache to get the due-date
		// type stamped on every service. Services are bucketed by their group string; each bucket
		// goes through convertServicosToTransacoes and each resulting transaction becomes one
		// installment carrying its number, due date (also used as competence date), value and one
		// item per transaction item. Nothing is written, and installment ids stay unset, which is
		// why criarParcelasPlanoPagamento refills the items' parent id when saving.
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(plano.getId_org());
		config = super.findByCache(config, usuario);
		// Keyed by group text. values() of this map has no defined order, so the order in which
		// groups are emitted, and therefore which installment counts as the first one below, is
		// not fixed.
		Map<String, GrupoServico> grupos = new WeakHashMap<>();
		for ( IPlanoServico pps : servicos) {
			// A service without a group aborts the whole calculation before any installment is
			// built.
			if (pps.getGrupo() == null) {
				throw new GenericException("Grupo de serviço não informado");
			}
			((PlanoPagamentoServico)pps).set_tipoVencimento(config.getTipoVencimentoPlanoPagamentoParcela());
			GrupoServico grupo = null;
			if (grupos.containsKey(pps.getGrupo())) {
				grupo = grupos.get(pps.getGrupo());
			}
			if (grupo == null) {
				grupo = new GrupoServico(pps.getGrupo());
				grupos.put(grupo.getGrupo(), grupo);
			}
			grupo.getServicos().add(pps);
		}

		
		ArrayList<IPlanoParcela> parcelas = new ArrayList<>();
		boolean alterarPrimeiraParcela = false;
		// The first installment gets the caller's date only when the plan's flag equals 1 and a
		// date was given; the flag is cleared after one use, so later installments keep their
		// calculated dates.
		if(Validate.eq(plano.getPermitirInformarDataPrimeiraParcela(), 1) && dataPrimeiraParcela != null) {
			alterarPrimeiraParcela = true;
		}
		for (GrupoServico grupo : grupos.values()) {
			ArrayList<Transacao> transacoes = convertServicosToTransacoes(grupo.getServicos(), usuario);
			for (Transacao transacao : transacoes) {
				IPlanoParcela parc = newInstancePlanoParcela();
				parc.setIdPlanoPagamento(plano.getIdPlanoPagamento());
				// The number comes as "n/total" from convertServicosToTransacoes and is counted
				// within the group, so two groups each start at 1.
				parc.setParcela(transacao.getNumeroParcela());
				parc.setDataVencimento(transacao.getDataVencimento());
				parc.setDataCompetencia(transacao.getDataVencimento());
				parc.setValor(transacao.getValor());
				// New installments start with agreements and discounts applied and with the
				// generate flag set.
				parc.setAplicarConvenios(1);
				parc.setAplicarDescontos(1);
				parc.setGerar(1);
				parc.setGrupo(grupo.getGrupo());
				
				if (alterarPrimeiraParcela) {
					parc.setDataVencimento(dataPrimeiraParcela);
					parc.setDataCompetencia(dataPrimeiraParcela);
					alterarPrimeiraParcela=false;
				}
				
				// setDadosBasicos is only called when the installment is a Base; items get it
				// unconditionally below.
				if (parc instanceof Base) {
					((Base) parc).setDadosBasicos(usuario, true);
				}
				for (ITransacaoItem item : transacao.getItens()) {
					IPlanoItem pi = newInstancePlanoItem();
					// The installment has no generated id yet at this point, so this link is
					// provisional until the installment is saved.
					pi.setIdPlanoParcela(parc.getIdPlanoParcela());
					pi.setIdServico(item.idReferencia());
					pi.setValor(item.valor());
					pi.setDadosBasicos(usuario, true);
					parc.getItens().add(pi);
				} // fim for itens plano parcela
				parcelas.add(parc);
			} // fim for itens parcelas
		} // fim for grupos
		return parcelas;
	}

	@Override
	public ArrayList<IPlanoParcela> criarParcelasPlanoPagamento(PlanoPagamento plano, ArrayList<IPlanoServico> servicos,Date dataPrimeiraParcela, Usuario usuario) throws GenericException, java.rmi.RemoteException {
		// Replaces all installments of the plan: current ones are deleted, new ones computed and
		// inserted, all in one transaction. Returns the computed list with ids filled, or throws
		// GenericException after rolling back.
		ArrayList<IPlanoParcela> parcelas = new ArrayList<>(0);
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			{
				PlanoPagamentoParcela prem = new PlanoPagamentoParcela();
				prem.setIdPlanoPagamento(plano.getIdPlanoPagamento());
				ArrayList<PlanoPagamentoParcela> parcRemove = findByOthersFields(prem, trx, usuario);
				// The open transaction is passed so the removal neither commits nor closes it; the
				// removal's validation can still throw and abort the whole regeneration.
				removerParcelasPlanoPagamento(parcRemove, usuario,trx);
			}
			parcelas = calcularParcelasPlanoPagamento(plano, servicos, dataPrimeiraParcela,usuario);
			for (IPlanoParcela parc: parcelas) {
				// Each installment is inserted before its items, and each item gets the
				// installment's new id, replacing the provisional one set during calculation.
				parc.setIdPlanoParcela(getGen(parc, trx));
				trx.insert(parc, usuario);
				for (IPlanoItem pi : parc.getItens()) {
					pi.setIdPlanoParcelaItem(getGen((Entity)pi, trx));
					pi.setIdPlanoParcela(parc.getIdPlanoParcela());
					trx.insert((Entity)pi, usuario);
				}
			}
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return parcelas;
	}
	/**
	 * Runs the services through four TransacaoManager steps, each taking the previous step's
	 * result, then sorts by dataVencimento and numbers the transactions. Every IPlanoServico is
	 * passed on as an ITransacaoItem through addAll.
	 */
	public ArrayList<Transacao> convertServicosToTransacoes(ArrayList<IPlanoServico> servicos, Usuario usuario ) throws GenericException, java.rmi.RemoteException {


		TransacaoManager tm =
				ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
		ArrayList<ITransacaoItem> itens = new ArrayList<>();
		itens.addAll(servicos); 
		ArrayList<ITransacaoItem> vencimentos = tm.getVencimentosItens4(itens,usuario);
		ArrayList<Transacao> transacoes = tm.unificarTransacoesMesmaData4(vencimentos,false, usuario);
		transacoes = tm.gerarTransacaoItensRateioItens4(transacoes, vencimentos, false,usuario);
		transacoes = tm.calcularValorTransacaoSomaItens(transacoes, usuario);
		transacoes = Sorter.sortByAttribute("dataVencimento", transacoes, true);
		//ord list
		int nr = 1;
		for (Transacao transacao : transacoes) {
			// Example: three sorted transactions get "1/3", "2/3" and "3/3"; the total is the list
			// size after all steps.
			transacao.setNumeroParcela(nr+"/"+transacoes.size());
			nr++;
		}

		return transacoes;
	}

	/**
	 * Same pipeline as convertServicosToTransacoes, except the due entries come from
	 * getVencimentosItens5 instead of getVencimentosItens4.
	 */
	public ArrayList<Transacao> convertServicosToTransacoesDinamico(ArrayList<IPlanoServico> servicos, Usuario usuario ) throws GenericException, java.rmi.RemoteException {


		TransacaoManager tm =
				ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
		ArrayList<ITransacaoItem> itens = new ArrayList<>();
		itens.addAll(servicos); 
		ArrayList<ITransacaoItem> vencimentos = tm.getVencimentosItens5(itens,usuario);
		ArrayList<Transacao> transacoes = tm.unificarTransacoesMesmaData4(vencimentos,false, usuario);
		transacoes = tm.gerarTransacaoItensRateioItens4(transacoes, vencimentos, false,usuario);
		transacoes = tm.calcularValorTransacaoSomaItens(transacoes, usuario);
		transacoes = Sorter.sortByAttribute("dataVencimento", transacoes, true);
		//ord list
		int nr = 1;
		for (Transacao transacao : transacoes) {
			transacao.setNumeroParcela(nr+"/"+transacoes.size());
			nr++;
		}

		return transacoes;
	}



	/**
	 * Supplies the concrete installment and item types built by calcularParcelasPlanoPagamento.
	 */
	public IPlanoParcela newInstancePlanoParcela() {
		return new PlanoPagamentoParcela();
	}
	public IPlanoItem newInstancePlanoItem() {
		return new PlanoPagamentoParcelaItem();
	}

	/**
	 * Copies due date, competence date, value, number, generate flag and both apply flags from
	 * each plan installment onto the contract installments created from it, and item values onto
	 * the matching contract items, in one multi-table UPDATE. Contract installments linked to an
	 * ATIVO transaction are left unchanged. Returns true on success; any failure is rolled back
	 * and rethrown as GenericException.
	 */
	@Override
	public boolean atualizarParcelasContratos(PlanoPagamento plano,Usuario usuario) throws GenericException, RemoteException {
		if (plano == null || plano.getIdPlanoPagamento() == null) {
			throw new GenericException("Nenhum plano de pagamento informado para esta operação.");
		}
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para esta operação.");
		}
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			// Rows are joined plan service → plan installment → plan item of the same service →
			// contract installment → contract item of the same plan item, so only contract items
			// created from a plan item are touched.
			String query = " UPDATE "+
			"		tb_plano_pagamento_servico pps"+
					"		INNER JOIN tb_plano_pagamento_parcela ppl "+
					"			on ppl.id_plano_pagamento = pps.id_plano_pagamento "+
					"		INNER JOIN tb_plano_pagamento_parcela_item ppi"+
					"		ON ppi.id_plano_pagamento_parcela = ppl.id_plano_pagamento_parcela AND ppi.id_servico = pps.id_servico "+
					"		INNER JOIN tb_contrato_parcela cp "+
					"					ON cp.id_plano_pagamento_parcela = ppl.id_plano_pagamento_parcela "+
					"		INNER JOIN tb_contrato_parcela_item cpi "+
					"			ON cpi.id_contrato_parcela = cp.id_contrato_parcela AND ppi.id_plano_pagamento_parcela_item = cpi.id_plano_pagamento_parcela_item "+
					" SET "+
					"		cp.data_vencimento = ppl.data_vencimento, "+
					"		cp.data_competencia = ppl.data_competencia, "+
					"		cp.valor = ppl.valor, "+
					"		cp.parcela = ppl.parcela, "+
					"		cp.gerar = ppl.gerar,"+
					"		cpi.valor = ppi.valor,"+
					"		cp.aplicar_convenios =  ppl.aplicar_convenios, "+
					"		cp.aplicar_descontos =  ppl.aplicar_descontos "+
					"	WHERE "+
					"		ppl.id_plano_pagamento = '" + plano.getIdPlanoPagamento().toString() +"' "+
					"		 and not exists( select "+
					"				x.id_transacao "+
					"			from "+
					"				 tb_transacao x "+
					"			where"+
					"				 x.status = 'ATIVO' "+
					"				 and x.id_contrato_parcela = cp.id_contrato_parcela ) "+
					"	";
			// The count of changed rows is not used; zero matching rows still commits and returns
			// true.
			Integer.valueOf(trxx.execute(query));
			trxx.commitTransaction();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Adds one installment to a plan with a single item for the given service carrying the
	 * installment's whole value, then creates the matching installment on each pending contract of
	 * the plan. A null installment returns null without opening a transaction; servico must not be
	 * null.
	 */
	@Override
	public IPlanoParcela insertParcelaPlanoPagamento(PlanoPagamentoParcela planoPagamentoParcela, PlanoPagamentoServico servico, Usuario usuario) throws GenericException, RemoteException {
		
		if (planoPagamentoParcela != null) {
			List<IPlanoItem> itens = new ArrayList<>(0);
			Transaction trx = DataModulo.newTransaction();
			try {
				trx.startTransaction();
				planoPagamentoParcela.setIdPlanoPagamentoParcela(getGen(planoPagamentoParcela, trx));
				// The caller's values for these flags are overwritten: generate, apply agreements
				// and apply discounts are all set to 1.
				planoPagamentoParcela.setGerar(1);
				planoPagamentoParcela.setAplicarConvenios(1);
				planoPagamentoParcela.setAplicarDescontos(1);
				planoPagamentoParcela.setGrupo(servico.getGrupo());
				planoPagamentoParcela.setDadosBasicos(usuario, true);
				trx.insert(planoPagamentoParcela, usuario);
				
				PlanoPagamentoParcelaItem item = new PlanoPagamentoParcelaItem();
				item.setIdPlanoPagamentoParcelaItem(getGen(item, trx));
				item.setIdServico(servico.getIdServico());
				item.setIdPlanoPagamentoParcela(planoPagamentoParcela.getIdPlanoPagamentoParcela());
				item.setValor(planoPagamentoParcela.getValor());
				item.setDadosBasicos(usuario, true);
				trx.insert(item, usuario);
				
				itens.add(item);
				
				// itens was created as an ArrayList, so this cast holds.
				planoPagamentoParcela.setItens((ArrayList<IPlanoItem>) itens);
				// Runs in the same transaction, so a failure on any contract also undoes the new
				// installment and its item.
				calcularParcelaContrato(planoPagamentoParcela,usuario, trx);
				
				
				trx.commitTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
			return planoPagamentoParcela;
		}
		return null;
	}

	/**
	 * For each PENDENTE contract of the plan in the user's organisation that has no contract
	 * installment linked to this plan installment, replaces any contract installment with the same
	 * number and group by a fresh copy of the plan installment and its items. Does nothing when
	 * trx, the installment or its plan id is null.
	 */
	private void calcularParcelaContrato(PlanoPagamentoParcela planoParcela, Usuario usuario, Transaction trx) throws GenericException, RemoteException, SQLException {
		
		if (trx != null && planoParcela != null && planoParcela.getIdPlanoPagamento() != null) {
			
			Contrato con = new Contrato();
			con.setIdPlanoPagamento(planoParcela.getIdPlanoPagamento());
			con.setStatus(Contrato.PENDENTE);
			con.setId_org(usuario.getId_org());
			// " 1 = 1 " lets the NOT IN condition be appended with a leading "and".
			String where = " 1 = 1 ";
			where += " and con.id_contrato not in ( "+
					"			select "+ 
					"				cpp.id_contrato "+
					"			from "+
					"				tb_contrato_parcela cpp"+
					"			where "+
					"				cpp.id_contrato = con.id_contrato "+
					"				and cpp.id_plano_pagamento_parcela = '"+planoParcela.getIdPlanoPagamentoParcela().toString()+"' "+
					"		) ";
			List<Contrato> contratosSemAParcelaDoPlano = findByOthersFields(con, usuario,where,null,null);
			for (Contrato cont : contratosSemAParcelaDoPlano) {
				
				ContratoParcela remover = new ContratoParcela();
				remover.setIdContrato(cont.getIdContrato());
				remover.setParcela(planoParcela.getParcela());
				remover.setGrupo(planoParcela.getGrupo());
				// Looks up by contract, number and group; a hit is an older installment in the
				// same slot, deleted together with its items before the new one is inserted.
				remover = findByPrimaryKey(remover, trx, usuario);
				if (remover != null && remover.getIdContratoParcela() != null) {
					
					
					ContratoParcelaItem cpi =new ContratoParcelaItem();
					cpi.setIdContratoParcela(remover.getIdContratoParcela());
					List<ContratoParcelaItem> itensRemover = findByOthersFields(cpi, trx, usuario,null,null,null);
					// Items are removed before the installment they belong to.
					deleteAll((ArrayList) itensRemover, usuario, trx);
					trx.delete(remover, usuario);
					
				}
				
				
				ContratoParcela cp = new ContratoParcela();
				cp.setIdContratoParcela(getGen(cp, trx));
				cp.setIdPlanoPagamentoParcela(planoParcela.getIdPlanoPagamentoParcela());
				cp.setValor(planoParcela.getValor());
				cp.setDataVencimento(planoParcela.getDataVencimento());
				cp.setDataCompetencia(planoParcela.getDataCompetencia());
				cp.setParcela(planoParcela.getParcela());
				// Agreements and discounts are set to apply on the new contract installment
				// whatever the plan installment holds.
				cp.setAplicarConvenios(1);
				cp.setAplicarDescontos(1);
				cp.setDadosBasicos(usuario, true);
				cp.setIdContrato(cont.getIdContrato());
				cp.setGrupo(planoParcela.getGrupo());
				trx.insert(cp,usuario);
				
				// verifica se o plano parcela tem itens
				// se tiver cria ele ligado a esta parcela 
				if (Validate.isNotEmpty(planoParcela.getItens())) {
					for (IPlanoItem item : planoParcela.getItens()) {
						ContratoParcelaItem cpi = new ContratoParcelaItem();
						cpi.setIdContratoParcelaItem(getGen(cpi, trx));
						cpi.setIdPlanoPagamentoParcelaItem(((PlanoPagamentoParcelaItem)item).getIdPlanoPagamentoParcelaItem());
						cpi.setIdContratoParcela(cp.getIdContratoParcela());
						cpi.setValor(item.getValor());
						cpi.setIdServico(item.getIdServico());
						cpi.setDadosBasicos(usuario, true);
						trx.insert(cpi, usuario);
					}
				}
			}
		}
	}

	/**
	 * Deletes the given plan installments and the rows derived from them. The user needs an id and
	 * an organisation. With a null trxx it opens, commits and closes its own transaction; with a
	 * caller's transaction it leaves commit and close to the caller but still rolls that
	 * transaction back on failure. An empty list returns true without touching anything.
	 */
	@Override
	public boolean removerParcelasPlanoPagamento(ArrayList<PlanoPagamentoParcela> parcelasPlano, Usuario usuario,Transaction trxx) throws GenericException, RemoteException {
		if (usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null) {
			throw new GenericException("Nenhum usuário informado para esta operação.");
		}
		if (Validate.isNotEmpty(parcelasPlano)) {
			boolean closeConnection = false;
			if (trxx == null) {
				trxx = DataModulo.newTransaction();
				closeConnection = true;
			}
			try {
				trxx.startTransaction();
				//VERIFICA SE ALGUMA PARCELA NÃO PODE ALTERAR
				//POIS JA TEM FINANCEIRO GERADO
				for (PlanoPagamentoParcela parcela : parcelasPlano) {
					// All installments are validated before any delete, so one installment with
					// generated financial records blocks the removal of all of them.
					validarAlteracaoParcela(parcela.getIdPlanoPagamentoParcela(), null , null,usuario);
				}
				
				
				// The installments' ids joined into one list, reused inside each IN (...) below.
				String idsPlanoPagamentoParcelas = StringUtil.commafyIds(parcelasPlano, "idPlanoPagamentoParcela");
				
				
				//removendo vinculo entre Parcela/Contrato e Transacao
				Transacao t = new Transacao();
				t.setId_org(usuario.getId_org());
				// Only CANCELADO transactions of the organisation are selected; their link to the
				// contract installment is cleared so those installments can be deleted.
				t.setStatus(Transacao.CANCELADO);
				String whereTransacao = " t.id_contrato_parcela in ( "+
						"				select "+
						"					cp.id_contrato_parcela "+
						"				from "+
						"					tb_contrato_parcela cp"+
						"				where "+
						"					t.id_contrato_parcela = cp.id_contrato_parcela "+
						"					and cp.id_plano_pagamento_parcela  in ("+idsPlanoPagamentoParcelas+") ) ";
				List<Transacao> transacoes = findByOthersFields(t, trxx, usuario,whereTransacao,null,null);
				if (Validate.isNotEmpty(transacoes)) {
					for (Transacao tr : transacoes) {
						tr.setIdContratoParcela(null);
						trxx.update(tr, usuario);
					}
				}

				ContratoParcelaItem cpi = new ContratoParcelaItem();
				cpi.setId_org(usuario.getId_org());

				// Contract items and installments are deleted only for PENDENTE contracts; those
				// of other contracts stay.
				String whereContratoParcela = " con.status = 'PENDENTE' ";
				String whereItens = " it.id_contrato_parcela_item in ( "+
						"				select "+
						"					cpi.id_contrato_parcela_item "+
						"				from  "+
						"					tb_contrato_parcela cp "+
						"					INNER JOIN tb_contrato_parcela_item cpi ON cpi.id_contrato_parcela = cp.id_contrato_parcela "+
						"				where "+
						"						it.id_contrato_parcela_item  = cpi.id_contrato_parcela_item "+
						"					and cp.id_plano_pagamento_parcela in ("+idsPlanoPagamentoParcelas+")    )    and "+whereContratoParcela;

				ArrayList<ContratoParcelaItem> itensParcela = findByOthersFields(cpi, trxx, usuario,whereItens,null, null);
				if (Validate.isNotEmpty(itensParcela)) {
					deleteAll(itensParcela, usuario, trxx);
				}
				
				ContratoParcela cp = new ContratoParcela();
				cp.setId_org(usuario.getId_org());
				
				
				// Extends the same PENDENTE filter with the installment ids, this time for
				// contract installments.
				whereContratoParcela += " and cp.id_plano_pagamento_parcela in ("+idsPlanoPagamentoParcelas+") ";
				
				ArrayList<ContratoParcela> parcsContrato = findByOthersFields(cp, trxx, usuario,whereContratoParcela,null, null);
				if (Validate.isNotEmpty(parcsContrato)) {
					deleteAll(parcsContrato, usuario, trxx);
				}

				// Plan items and installment discounts are deleted before the installments
				// themselves, which come last.
				PlanoPagamentoParcelaItem item = new PlanoPagamentoParcelaItem();
				item.setId_org(usuario.getId_org());
				String wherePlanoItens = " it.id_plano_pagamento_parcela in ("+idsPlanoPagamentoParcelas+") ";
				ArrayList<PlanoPagamentoParcelaItem> itens = findByOthersFields(item, trxx, usuario, wherePlanoItens, null, null);
				if (Validate.isNotEmpty(itens)) {
					deleteAll(itens, usuario, trxx);
				}
				
				
				PlanoPagamentoParcelaDesconto desc = new PlanoPagamentoParcelaDesconto();
				desc.setId_org(usuario.getId_org());
				wherePlanoItens = " pppd.id_plano_pagamento_parcela in ("+idsPlanoPagamentoParcelas+") ";
				ArrayList<PlanoPagamentoParcelaDesconto> descontos = findByOthersFields(desc, trxx, usuario, wherePlanoItens, null, null);
				if (Validate.isNotEmpty(descontos)) {
					deleteAll(descontos, usuario, trxx);
				}
				
				for (PlanoPagamentoParcela parcela : parcelasPlano) {
					trxx.delete(parcela, usuario);
				}
				
				// Commits only a transaction it opened itself.
				if (closeConnection) {
					trxx.commitTransaction();
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}finally {
				try {
					if (closeConnection) trxx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		return true;
	}

	/**
	 * Creates contract installments for every installment of the plan, loading each installment's
	 * items first so calcularParcelaContrato can copy them; all contracts are written in one
	 * transaction. Also sets the passed plan's organisation to the user's.
	 */
	@Override
	public void criarParcelasContratos(PlanoPagamento planoPagamento,Usuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		PlanoPagamentoParcela planoParcela = new PlanoPagamentoParcela();
		planoParcela.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
		// Changes the caller's plan object; the installment lookup above does not read it.
		planoPagamento.setId_org(usuario.getId_org());
		List<PlanoPagamentoParcela> parcelasPlano = findByOthersFields(planoParcela, usuario);
		if (Validate.isNotEmpty(parcelasPlano)) {
			try {
				trx.startTransaction();
				for (PlanoPagamentoParcela parcela: parcelasPlano) {
					PlanoPagamentoParcelaItem ppi = new PlanoPagamentoParcelaItem();
					ppi.setIdPlanoPagamentoParcela(parcela.getIdPlanoPagamentoParcela());
					ppi.setId_org(parcela.getId_org());
					// Items are attached in memory only, for the copy made in
					// calcularParcelaContrato.
					parcela.setItens(findByOthersFields(ppi, usuario));
					calcularParcelaContrato(parcela,usuario,trx);
				}
				trx.commitTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
	}

	/**
	 * Shifts the start month and year of every service of each plan by numeroMeses, then
	 * recomputes the installments and copies only their new due and competence dates onto the
	 * stored installments. An empty list or a null numeroMeses does nothing. All plans share one
	 * transaction; an error inside the lambdas rolls it back and is rethrown as RuntimeException,
	 * which the outer catch rolls back again and wraps in GenericException.
	 */
	@Override
	public void atualizaVencimentosParcelasPlanoPagamento(List<PlanoPagamento> planosDePagamento, Integer numeroMeses, Usuario usuario) throws GenericException, RemoteException {
		
		if (Validate.isEmpty(planosDePagamento) || numeroMeses == null) {
			return ;
		}
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			planosDePagamento.forEach(plano -> {
				// The lambda cannot throw checked exceptions, so per-plan errors leave it as
				// RuntimeException.
				try {
					//PEGANDO A LISTA DE SERVICOS PARA ATUALIZAR OS VENCIMENTOS
					PlanoPagamentoServico pps = new PlanoPagamentoServico();
					pps.setIdPlanoPagamento(plano.getIdPlanoPagamento());
					List<IPlanoServico> servicosPlano = findByOthersFields(pps, usuario);
					//PERCORRENDO A LISTA DE SERVICOS
					if (Validate.isNotEmpty(servicosPlano)) {
						servicosPlano.forEach(servico -> {
							Double ano;
							// The year carry is (mesInicio + numeroMeses) / 12, one less when the
							// sum is an exact multiple of 12, so month 12 stays in its year.
							// Example: 11 + 3 = 14 gives one year and month 2; 9 + 3 = 12 gives no
							// year and month 12; 10 + 14 = 24 gives one year and month 12.
							if ((((PlanoPagamentoServico) servico).getMesInicio() + numeroMeses) % 12 == 0) {
								ano = (double) ((((PlanoPagamentoServico) servico).getMesInicio()+numeroMeses) / 12);
								ano--;
							} else {
								ano = (double) ((((PlanoPagamentoServico) servico).getMesInicio()+numeroMeses) / 12);
							}
							Double mes = (double)(((PlanoPagamentoServico) servico).getMesInicio() + numeroMeses);
							// Brings sums above 12 back into the range 1 to 12 by removing whole
							// years.
							while(mes > 12) {
								mes -= 12;
							}
							((PlanoPagamentoServico) servico).setMesInicio(mes.intValue());
							((PlanoPagamentoServico) servico).setAnoInicio(((PlanoPagamentoServico) servico).getAnoInicio() + ano.intValue()); 
							try {
								//ATUALIZANDO OS VENCIMENTOS NA ENTRADA
								trx.update((PlanoPagamentoServico) servico, usuario);
							} catch (Exception e3) {
								e3.printStackTrace();
								try {
									trx.rollbackTransaction();
								} catch (SQLException e1) {
									e1.printStackTrace();
								}
								throw new RuntimeException(e3);
							}
						});
					}// atualizacao dos vencimentos na entrada concluida
					
					PlanoPagamentoParcela ppc = new PlanoPagamentoParcela();
					ppc.setIdPlanoPagamento(plano.getIdPlanoPagamento());
					// Stored installments are read ordered by due date and paired by position with
					// the calculated ones, so both lists need the same length and order; a shorter
					// calculated list makes get throw.
					ArrayList<PlanoPagamentoParcela> parcelasExistentes = findByOthersFields(ppc, trx, null, null, " ppp.data_vencimento ASC ", null);
					// Calculated from the shifted services with no first-installment override;
					// used only for dates, nothing new is inserted.
					ArrayList<PlanoPagamentoParcela> parcelasCalculadas = (ArrayList<PlanoPagamentoParcela>) (ArrayList) calcularParcelasPlanoPagamento(plano, (ArrayList<IPlanoServico>) servicosPlano, null, usuario);
					for (PlanoPagamentoParcela p : parcelasExistentes) {
						PlanoPagamentoParcela parcelaCalculada = parcelasCalculadas.get(parcelasExistentes.indexOf(p));						
						p.setDataVencimento(parcelaCalculada.getDataVencimento());
						p.setDataCompetencia(parcelaCalculada.getDataCompetencia());
						// Only the two dates change; value, number and items of the stored
						// installments stay as they were.
						trx.update(p, usuario);
					}
					
				}catch (Exception e2) {
					e2.printStackTrace();
					try {
						trx.rollbackTransaction();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					throw new RuntimeException(e2);
				}
			});
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Throws when non-cancelled transactions are already linked to a matching contract
	 * installment; otherwise returns true. The check runs when a contract installment id is given,
	 * or, without one, only when the organisation forbids changing installments with generated
	 * financial records. Non-null plan installment, contract installment and contract ids narrow
	 * the search.
	 */
	@Override
	public boolean validarAlteracaoParcela(Integer idPlanoPagamentoParcela, Integer idContratoParcela,Integer idContrato, Usuario usuario) throws GenericException, RemoteException {
		boolean validar = false;
		if (idContratoParcela != null) {
			validar=true;
		}
		if (validar || validarParcelasGeradas(usuario)) {
			String where1 = " ";
			if (idPlanoPagamentoParcela != null) {
				// Example: plan installment 10 and no contract installment give " and
				// cp.id_plano_pagamento_parcela = 10" inside the EXISTS.
				where1 += " and cp.id_plano_pagamento_parcela = " + idPlanoPagamentoParcela;
			}
			if (idContratoParcela != null) {
				where1 += " and cp.id_contrato_parcela = " + idContratoParcela;
			}
			
			String where = " exists ( "+
					"		SELECT "+
					"		  	t2.id_transacao"+
					"		  FROM "+
					"		  	tb_contrato_parcela cp"+
					"			inner join tb_plano_pagamento_parcela ppp on ppp.id_plano_pagamento_parcela = cp.id_plano_pagamento_parcela" +
					"			INNER JOIN tb_transacao t2 ON t2.id_contrato_parcela = cp.id_contrato_parcela"+
					"		 WHERE "+
					"		  	cp.id_org = t2.id_org "+
					"		  	AND t2.status <> 'CANCELADO' "+
					"			and t2.id_transacao = t.id_transacao "+
							where1+
					"	) ";
			// The outer search only considers ATIVO transactions of the user's organisation and
			// fetches at most one, which is enough to name the payer in the message.
			Transacao t = new Transacao();
			t.setStatus(Transacao.ATIVO);
			t.setId_org(usuario.getId_org());
			if (idContrato != null) {
				t.setIdContrato(idContrato);
			}

			List<Transacao> transacoes = findByOthersFields(t,usuario,where,null,1);
			if (Validate.isNotEmpty(transacoes)) {
				throw new GenericException("Não é possível alterar esta parcela pois o aluno "+transacoes.get(0).get_pagador().toUpperCase()+" já possui o financeiro gerado!");
			}
		}
		return true;
	}
	
	
	/**
	 * True only when the organisation's cached configuration exists and its flag equals 1; a
	 * missing configuration allows changes.
	 */
	public boolean validarParcelasGeradas(Usuario usuario) throws GenericException, RemoteException {
		ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
		configFinanceiro.setId_org(usuario.getId_org());
		configFinanceiro = findByCache(configFinanceiro, usuario);
		if (configFinanceiro != null && Validate.eq(configFinanceiro.getNaoPermitirAlterarParcelasPlanoPagamentoFinanceiroGerado(), 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Saves an edited plan installment after validarAlteracaoParcela. When the value changed, each
	 * of its items whose value differs is set to the installment's new value, so every item ends
	 * up holding the full installment value. Example: an installment changed from 100 to 120 turns
	 * items of 100 into 120. Contract installments are not touched here.
	 */
	@Override
	public boolean atualizaParcelaPlano(PlanoPagamentoParcela parcela, Usuario usuario) throws GenericException, RemoteException {
			
		if (parcela == null || parcela.getIdPlanoPagamentoParcela() == null) {
			throw new GenericException("Selecione uma parcela para realizar esta operação!");
		}		
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("É necessário um usuário para realizar esta operação!");
		}
		
		// Read before the update so the stored value can be compared with the edited one.
		PlanoPagamentoParcela parcelaOld = findByOnlyPrimaryKey(parcela, usuario);

		Transaction trx = DataModulo.newTransaction();
		// validarAlteracaoParcela throws rather than returning false, so a blocked change surfaces
		// as GenericException before the transaction starts.
		if (validarAlteracaoParcela(parcela.getIdPlanoPagamentoParcela(), null, null,usuario)) {
			try {
				trx.startTransaction();
				trx.update(parcela, usuario);
				// Compared as doubles, so both the stored and the edited value must be set.
				if (parcelaOld.getValor().doubleValue() != parcela.getValor().doubleValue()) {
					PlanoPagamentoParcelaItem pitem = new PlanoPagamentoParcelaItem();
					pitem.setIdPlanoPagamentoParcela(parcela.getIdPlanoPagamentoParcela());
					pitem.setId_org(usuario.getId_org());
					List<PlanoPagamentoParcelaItem> itens = findByOthersFields(pitem, usuario);
					if (Validate.isNotEmpty(itens)) {
						for (PlanoPagamentoParcelaItem it : itens) {
							// Items already holding the new value are not updated.
							if (it.getValor() != null && parcela.getValor() != null && it.getValor().equals(parcela.getValor())) {
								continue;
							}
							it.setValor(parcela.getValor());
							trx.update(it, usuario);
						}
					}
				}
				
				trx.commitTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Generates installments for each listed plan that has none yet and returns how many plans
	 * were generated. Example: three plans where one already has installments returns 2. Each plan
	 * is saved in its own transaction by the single-plan overload, so a failure stops the loop but
	 * keeps the plans already done.
	 */
	@Override
	public Integer criarParcelasPlanoPagamento(List<PlanoPagamento> planosPagamento, Usuario usuario) throws GenericException, RemoteException {
		if (Validate.isEmpty(planosPagamento)) {
			throw new GenericException("Selecione ao menos um plano de pagamento");
		}
		int qtdPlanosGerouParcelas = 0;
		for (PlanoPagamento planoPagamento : planosPagamento) {
			PlanoPagamentoParcela pp = new PlanoPagamentoParcela();
			pp.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
			// Counts the plan's stored installments through the row count of the entity's select;
			// any row skips the plan.
			int qtdParcelasGeradas = super.countNumberRowsQuery(pp.toSelect(), usuario);
			if (qtdParcelasGeradas > 0) {
				continue;
			}
			PlanoPagamentoServico pps = new PlanoPagamentoServico();
			pps.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
			List<IPlanoServico> servicos = super.findByOthersFields(pps, usuario);
			// No first-installment date is passed, so due dates come only from the services.
			this.criarParcelasPlanoPagamento(planoPagamento, (ArrayList<IPlanoServico>) servicos, null, usuario);
			qtdPlanosGerouParcelas ++;
		}
		return qtdPlanosGerouParcelas;
	}
}
