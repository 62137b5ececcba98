/*
 * Turns payment plans (PlanoPagamento) into per-contract records and financial transactions. The
 * copy methods build unsaved ContratoServico and ContratoParcela objects from a plan, and
 * salvarNovasParcelasPlanoPagamento and alterarPlanoPagamentoContrato persist them.
 * gerarParcelasContrato then turns the pending parcelas into Transacao records through
 * TransacaoManager, applying convênios, cupons, descontos, encargos and responsáveis financeiros.
 * Other methods cancel a contract, redistribute service values over unsettled parcelas, recompute
 * due dates in memory and fill each parcela's convênio and desconto totals in a batch. Most
 * writing methods share one transaction rule: with a null Transaction they open, commit and close
 * their own, and with a caller's Transaction they start it but leave commit and close to the
 * caller; in those methods a failure rolls back the transaction in use, even a caller's, and is
 * rethrown wrapped in a GenericException.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.ContratoManager;
import financeiro.manager.PlanoPagamentoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Contrato;
import financeiro.persistencia.tables.ContratoParcela;
import financeiro.persistencia.tables.ContratoParcelaItem;
import financeiro.persistencia.tables.ContratoServico;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.ConvenioPagador;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.GrupoServico;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.IPlanoItem;
import financeiro.persistencia.tables.IPlanoParcela;
import financeiro.persistencia.tables.IPlanoServico;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoConvenio;
import financeiro.persistencia.tables.PlanoPagamentoDesconto;
import financeiro.persistencia.tables.PlanoPagamentoParcela;
import financeiro.persistencia.tables.PlanoPagamentoParcelaItem;
import financeiro.persistencia.tables.PlanoPagamentoResponsavelFinanceiro;
import financeiro.persistencia.tables.PlanoPagamentoServico;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.contrato.ContratoConvenio;
import financeiro.persistencia.tables.contrato.ContratoCupomDesconto;
import financeiro.persistencia.tables.contrato.ContratoDesconto;
import financeiro.persistencia.tables.contrato.ContratoParcelaDedutorRest;
import financeiro.persistencia.tables.cupom.CupomDesconto;
import financeiro.persistencia.tables.dynamics.ConfiguracaoDynamics;
import financeiro.persistencia.tables.dynamics.SchedulableOrdemVendaDynamics;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.plano.pagamento.classe.IFormulaPlanoPagamento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.Sorter;

import swa.persistency.DataModulo;
import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Peer managers (TransacaoManager, PlanoPagamentoManager, FilaProcessamentoManager) are fetched
 * from ObjectManagerServerCache when needed. The finders, getGen id generation and findByCache
 * used throughout come from ObjectManagerImpl.
 */
public class ContratoManagerImpl extends ObjectManagerImpl implements ContratoManager {

	public ContratoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Records that a cupom was applied to a contract by inserting a ContratoCupomDesconto that
	 * carries the cupom's current valor and tipo; gerarParcelasContrato later turns that row into
	 * a ConvenioPagador. When addQtdUtilizada is true, the cupom's usage counter is also
	 * incremented and saved. The method is synchronized on this manager instance, so two calls
	 * through the same instance cannot interleave their read, increment and update of the counter.
	 */
	protected synchronized void criarContratoCupomDesconto(Contrato contrato, CupomDesconto cupom, boolean addQtdUtilizada, Usuario usuario, Transaction trxx) throws GenericException, RemoteException{
		// The plan id is required even though this method does not read it.
		if(contrato == null || contrato.getIdContrato() == null || contrato.getIdPlanoPagamento() == null)	{
			throw new GenericException("Nenhum contrato informado");
		}
		if(cupom == null || cupom.getIdCupomDesconto() == null) {
			throw new GenericException("Nenhum cupom de desconto informado");
		}
		if(usuario == null || usuario.getIdUsuario() == null ||  usuario.getId_org() == null) {
			throw new GenericException("Nenhum usuário informado");
		}
		// closeConnection marks ownership. Only a transaction opened here is committed and closed
		// here; a caller-supplied one is started and then left for the caller to commit.
		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();
			
			// The cupom is reloaded by primary key, so the counter and limit come from the stored
			// row and not from the caller's object. An unknown id fails the same way as a missing
			// cupom.
			CupomDesconto c = new CupomDesconto();
			c.setIdCupomDesconto(cupom.getIdCupomDesconto());
			c = super.findByOnlyPrimaryKey(c, usuario);
			if(c == null || c.getIdCupomDesconto() == null){
				throw new GenericException("Nenhum cupom de desconto informado");
			}
			cupom = c;
			// A stored null count is treated as zero, so the first application sets qtdUtilizada
			// to 1.
			Integer qtdUtilizada = cupom.getQtdUtilizada() != null ? cupom.getQtdUtilizada() : 0;
			
			if(addQtdUtilizada) {
				cupom.setQtdUtilizada(qtdUtilizada + 1);
				// The limit is checked after incrementing. With qtdMaxima 3, a stored count of 2
				// becomes 3 and passes, while a stored count of 3 becomes 4 and throws before
				// anything is written. A null qtdMaxima cannot be unboxed for the comparison and
				// ends as a GenericException through the catch below.
				if(cupom.getQtdUtilizada() > cupom.getQtdMaxima()) {
					throw new GenericException("O cupom selecionado alcançou a quantidade máxima permitida de aplicações");
				}
				cupom.setDadosBasicos(usuario, false);
				trxx.update(cupom, usuario);
			}
	
			// The link row copies valor and tipo at this moment, so the contract keeps the values
			// the cupom had when it was applied.
			ContratoCupomDesconto ccd = new ContratoCupomDesconto();
			ccd.setIdContratoCupomDesconto(getGen(ccd, trxx));
			ccd.setIdContrato(contrato.getIdContrato());
			ccd.setIdCupomDesconto(cupom.getIdCupomDesconto());
			ccd.setValor(cupom.getValor());
			ccd.setTipo(cupom.getTipo());
			ccd.setDadosBasicos(usuario, true);
			
			trxx.insert(ccd, usuario);
			
			if(closeConnection){
				trxx.commitTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				trxx.rollbackTransaction();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trxx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
	}
	
	/**
	 * Copies the plan's convênios and descontos into ContratoConvenio and ContratoDesconto rows,
	 * one inserted row per plan row. Tipo and valor are copied by value, and for descontos so are
	 * the validity dates and the parcela limit. gerarParcelasContrato reads these contract rows,
	 * not the plan rows. A plan with neither produces no rows and still succeeds.
	 */
	protected void criarContratoConveniosDescontos(Contrato contrato, Usuario usuario, Transaction trxx) throws GenericException, RemoteException{
		if(contrato == null || contrato.getIdContrato() == null || contrato.getIdPlanoPagamento() == null){
			throw new GenericException("Nenhum contrato informado");
		}
		if(usuario == null || usuario.getIdUsuario() == null ||  usuario.getId_org() == null){
			throw new GenericException("Nenhum usuário informado");
		}
		boolean closeConnection = false;
		if(trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();
			
			PlanoPagamentoConvenio ppc = new PlanoPagamentoConvenio();
			ppc.setIdPlanoPagamento(contrato.getIdPlanoPagamento());
			// The plan rows are read through the usuario-based finder, outside trxx, while the
			// inserts go through trxx.
			ArrayList<PlanoPagamentoConvenio> convenios = findByOthersFields(ppc, usuario);
			for (PlanoPagamentoConvenio c : convenios){
				ContratoConvenio cc = new ContratoConvenio();
				cc.setIdContratoConvenio(getGen(cc, trxx));
				cc.setIdContrato(contrato.getIdContrato());
				cc.setIdConvenio(c.getIdConvenio());
				// The calculation type comes from the plan row's get_tipoCalculo and is stored as
				// the contract row's tipo.
				cc.setTipo(c.get_tipoCalculo());
				cc.setValor(c.getValor());
				cc.setDadosBasicos(usuario, true);
				trxx.insert(cc, usuario);
			}
			
			PlanoPagamentoDesconto ppd = new PlanoPagamentoDesconto();
			ppd.setIdPlanoPagamento(contrato.getIdPlanoPagamento());
			ArrayList<PlanoPagamentoDesconto> descontos = findByOthersFields(ppd, usuario);
			for(PlanoPagamentoDesconto c : descontos){
				ContratoDesconto cc = new ContratoDesconto();
				cc.setIdContratoDesconto(getGen(cc, trxx));
				cc.setIdContrato(contrato.getIdContrato());
				cc.setIdDesconto(c.getIdDesconto());
				cc.setTipo(c.get_tipoCalculo());
				cc.setValor(c.getValor());
				cc.setDataValidadeInicio(c.getDataValidadeInicio());
				cc.setDataValidadeFim(c.getDataValidadeFim());
				// gerarParcelasContrato later uses this limit to cap which parcela numbers get the
				// desconto, treating a null limit as 999.
				cc.setnParcelasAplicaDescontos(c.getnParcelasAplicaDesconto());
				cc.setDadosBasicos(usuario, true);
				trxx.insert(cc, usuario);
			}
			
			if(closeConnection){
				trxx.commitTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				trxx.rollbackTransaction();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trxx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Builds the contract's parcelas in memory from a plan, each with its ContratoParcelaItem
	 * list, without ids or contract id; salvarNovasParcelasPlanoPagamento supplies both and
	 * inserts them. DINAMICO plans get their parcelas from copyParcelamentoDinamico, and other
	 * plans use the stored plan parcelas ordered by grupo, then due date. Only the first parcela
	 * in that order is flagged primeiraParcela and may have its due date replaced.
	 * calcularAjusteVencimentosDinamicosContrato later measures the other dates from that parcela.
	 */
	protected ArrayList<IPlanoParcela> copyParcelasFromPlanoPagamento(PlanoPagamento plano, Date dataPrimeiraParcela, Usuario usuario) throws GenericException, RemoteException{
		if(plano == null || plano.getIdPlanoPagamento() == null){
			throw new GenericException( "Nenhum plano de pagamento informado para copiar as parcelas");
		}
		
		PlanoPagamentoParcela ppp = new PlanoPagamentoParcela();
		ppp.setIdPlanoPagamento(plano.getIdPlanoPagamento());
		
		ArrayList<PlanoPagamentoParcela> parcelasPlano = new ArrayList<>();
		// For a DINAMICO plan, dataPrimeiraParcela is also passed on and becomes the start date of
		// the computed series.
		if( plano.getParcelamento() != null && plano.getParcelamento().equals(PlanoPagamento.DINAMICO) ){
			parcelasPlano = copyParcelamentoDinamico(plano, dataPrimeiraParcela, usuario);
		}else{
			parcelasPlano = (ArrayList<PlanoPagamentoParcela>)findByOthersFields(ppp, usuario, "", " ppp.grupo,  ppp.data_vencimento ", null);
		}
		
		ArrayList<IPlanoParcela> parcelas = new ArrayList<>(0);
		
		boolean isPrimeiraParcela = true;
		
		for(PlanoPagamentoParcela ppp2 : parcelasPlano){
			ContratoParcela parc = new ContratoParcela();
			parc.setIdPlanoPagamentoParcela(ppp2.getIdPlanoPagamentoParcela());
			parc.setDataVencimento(ppp2.getDataVencimento());
			parc.setDataCompetencia(ppp2.getDataCompetencia());
			System.out.println("Vencimento: " + parc.getDataVencimento() );
			// When the plan allows an informed first date and one was given, that date replaces
			// the due date and the plan date is kept in dataVencimentoOriginal. Competência
			// follows the new date unless manterDataCompetenciaParcelamento is 1. Otherwise, when
			// vectoVariavelNrDias is set, the due date becomes today plus that many days (today 10
			// March with 15 days gives 25 March); the original is kept and competência stays as in
			// the plan.
			if(isPrimeiraParcela){
				if(
						Validate.eq(plano.getPermitirInformarDataPrimeiraParcela(), 1) &&
						dataPrimeiraParcela != null
				){
					parc.setDataVencimentoOriginal(parc.getDataVencimento());
					parc.setDataVencimento(dataPrimeiraParcela);
					if (!Validate.eq(plano.getManterDataCompetenciaParcelamento(), 1)) {
						parc.setDataCompetencia(dataPrimeiraParcela);
					}
				}else if(ppp2.getVectoVariavelNrDias() != null){
					parc.setDataVencimentoOriginal(parc.getDataVencimento());
					java.util.Date novaData = DateUtil.adicionaDias(DateUtil.getCurrentDate(), ppp2.getVectoVariavelNrDias());
					parc.setDataVencimento(DateUtil.getSQLDate(novaData));
				}
				// The flag is set even when neither branch changed the date, so
				// dataVencimentoOriginal can stay unset on the flagged parcela.
				parc.setPrimeiraParcela(true);
				isPrimeiraParcela = false;
			}
			System.out.println("Vencimento -: " + parc.getDataVencimento() );
			
			// Value, number, grupo and the aplicar and gerar flags are copied unchanged. Only the
			// first parcela's dates can differ from the plan.
			parc.setAplicarConvenios(ppp2.getAplicarConvenios());
			parc.setAplicarDescontos(ppp2.getAplicarDescontos());
			parc.setParcela(ppp2.getParcela());
			parc.setValor(ppp2.getValor());
			parc.setGrupo(ppp2.getGrupo());
			parc.setGerar(ppp2.getGerar());
			parc.setIgnorarCalculoContrato(ppp2.getIgnorarCalculoContrato());
			parc.set_servicoDescricao(ppp2.get_servicoDescricao());
			parc.setDadosBasicos(usuario, true);
			parcelas.add(parc);
			
			PlanoPagamentoParcelaItem itPlan = new PlanoPagamentoParcelaItem();
			itPlan.setIdPlanoPagamentoParcela(ppp2.getIdPlanoPagamentoParcela());
			// Items are read per plan parcela, and each becomes an unsaved ContratoParcelaItem
			// with the same service and value.
			ArrayList<PlanoPagamentoParcelaItem> itensPlano = findByOthersFields(itPlan, usuario);
			for(PlanoPagamentoParcelaItem itemPlano : itensPlano){
				ContratoParcelaItem item = new ContratoParcelaItem();
				// The parcela has no id yet at this point. salvarNovasParcelasPlanoPagamento sets
				// each item's parent id after generating the parcela's id.
				item.setIdContratoParcela(parc.getIdContratoParcela());
				item.setIdServico(itemPlano.getIdServico());
				item.setIdPlanoPagamentoParcelaItem(itemPlano.getIdPlanoPagamentoParcelaItem());
				item.setValor(itemPlano.getValor());
				item.setDadosBasicos(usuario, true);
				parc.getItens().add(item);
			}
		}
		// From here to the return, the code only prints each parcela's number, first flag and
		// dates to standard output.
		System.out.println("copyParcelasFromPlanoPagamento() - fim");
		for(IPlanoParcela i : parcelas){
			ContratoParcela c = (ContratoParcela)i;
			
			System.out.println("num: " + c.getParcela() + 
									" isprimeira: " + c.isPrimeiraParcela() + 
									" venc; " + c.getDataVencimento() +
									" comp: " + c.getDataCompetencia());	
		}
		return parcelas;
	}
	
	/**
	 * Computes the parcels of a DINAMICO plan without saving them. An informed first-parcel date
	 * wins; otherwise the start is the fixed base date or today, plus deMais days. With today on
	 * 10 March and deMais 5, the series starts on 15 March. Any failure is printed and thrown as a
	 * GenericException with its message.
	 */
	@Override
	public ArrayList<PlanoPagamentoParcela> copyParcelamentoDinamico(PlanoPagamento plano, Date dataPrimeiraParcela, Usuario usuario) throws GenericException, RemoteException {
		// Services are read by plan id and grouped by grupo. Each group is converted separately,
		// so each group gets its own Transacao list from convertServicosToTransacoesDinamico.
		PlanoPagamentoServico planoServico = new PlanoPagamentoServico();
		planoServico.setIdPlanoPagamento(plano.getIdPlanoPagamento());
		Date dataReferencia = DateUtil.getSQLDate();
		if(plano.getDataBaseFixa() != null){
			dataReferencia = plano.getDataBaseFixa();
		}
		if(
			plano.getDeMais() != null && 
			dataPrimeiraParcela == null
		){
			dataReferencia = DateUtil.adicionaDias(dataReferencia, plano.getDeMais());
		}
		if(dataPrimeiraParcela != null){
			dataReferencia = dataPrimeiraParcela;
		}
		
		try{
			// The cached manager is cast to PlanoPagamentoManagerImpl to reach
			// convertServicosToTransacoesDinamico and the instance factories used below.
			PlanoPagamentoManagerImpl pm = (PlanoPagamentoManagerImpl)ObjectManagerServerCache.getInstance().getInstance(PlanoPagamentoManager.class);
			ArrayList<PlanoPagamentoServico> servicos = (ArrayList<PlanoPagamentoServico>)findByOthersFields(planoServico, usuario);
			// The organization's ConfiguracaoFinanceiro supplies the tipo de vencimento that is
			// stamped on every service before conversion.
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(plano.getId_org());
			config = super.findByCache(config, usuario);
			
			// Iteration over a WeakHashMap follows no defined order. Groups are therefore not
			// processed in service order, and the parcelas list is ordered group by group in the
			// map's order.
			Map<String, GrupoServico> grupos = new WeakHashMap<>(); //agrupar os servicos por grupo para gerar as parcelas.
			
			for (IPlanoServico pps : servicos) {
				// A single service without grupo aborts the whole computation.
				if(pps.getGrupo() == null){
					throw new GenericException("Grupo de serviço não informado");
				}
				PlanoPagamentoServico ser = (PlanoPagamentoServico)pps;
				ser.set_tipoVencimento(config.getTipoVencimentoPlanoPagamentoParcela());
				GrupoServico grupo = null;
				if (grupos.containsKey(pps.getGrupo())){
					grupo = grupos.get(pps.getGrupo());
				}
				if(grupo == null){
					grupo = new GrupoServico(pps.getGrupo());
					grupos.put(grupo.getGrupo(), grupo);
				}
				grupo.getServicos().add(pps);
			}
			
			ArrayList<IPlanoParcela> parcelas = new ArrayList<>();
			
			for(GrupoServico grupo : grupos.values()){
				for(IPlanoServico ss : grupo.getServicos()){
					// Every service in the group gets the same count (the plan's qtdParcelamento,
					// or 0 when null). Each also gets the same start day, month and year, taken
					// from dataReferencia.
					ss.setNumeroParcelas(plano.getQtdParcelamento() != null ? plano.getQtdParcelamento() : 0);
					ss.setDiaInicio(DateUtil.getDiaMes(dataReferencia));
					ss.setMesInicio(DateUtil.getMesCalendario(dataReferencia));
					ss.setAnoInicio(DateUtil.yearOf(dataReferencia));
				}
				// Each Transacao returned for the group becomes one plan parcela, taking its
				// number, due date and value.
				ArrayList<Transacao> transacoes = pm.convertServicosToTransacoesDinamico(grupo.getServicos() , usuario);
				
				for(Transacao transacao : transacoes){
					// Concatenates the descriptions of SERVICO items only, separated by ", ".
					// Items A and B give "A, B"; with no SERVICO item the string stays empty.
					String servicosPlanoPagamento = "";
					for (ITransacaoItem item : transacao.getItens()){
						if (TransacaoItem.SERVICO.equals(item.tipoReferencia())){
							servicosPlanoPagamento = !servicosPlanoPagamento.isEmpty() ? servicosPlanoPagamento.concat(", ") : servicosPlanoPagamento; 
							servicosPlanoPagamento = servicosPlanoPagamento.concat( item.descricao() ); 
						}
					}
					
					IPlanoParcela parc = pm.newInstancePlanoParcela();
					parc.setIdPlanoPagamento(plano.getIdPlanoPagamento());
					parc.setParcela(transacao.getNumeroParcela());
					parc.setDataVencimento(transacao.getDataVencimento());
					// Competência is set to the due date here, so dynamic parcelas have no
					// separate competência.
					parc.setDataCompetencia(transacao.getDataVencimento());
					parc.setValor(transacao.getValor());
					// Generated parcelas are enabled for convênios, descontos and generation. The
					// gerarApenasPrimeiraParcela step below may clear gerar.
					parc.setAplicarConvenios(1);
					parc.setAplicarDescontos(1);
					parc.setGerar(1);
					parc.setGrupo(grupo.getGrupo());
					parc.set_servicoDescricao(servicosPlanoPagamento);
					if(parc instanceof Base){
						((Base)parc).setDadosBasicos(usuario, true);
					}
					for(ITransacaoItem item : transacao.getItens()){
						IPlanoItem pi = pm.newInstancePlanoItem();
						// The parcela has no id yet, so the items receive their parent id again in
						// the loop that assigns ids.
						pi.setIdPlanoParcela(parc.getIdPlanoParcela());
						pi.setIdServico(item.idReferencia());
						pi.setValor(item.valor());
						pi.setDadosBasicos(usuario, true);
						parc.getItens().add(pi);
					}
					parcelas.add(parc);
				}
			}
			
			ArrayList<PlanoPagamentoParcela> parcs = new ArrayList<>();
			
			// Ids are generated without a transaction and nothing is inserted here. The parcelas
			// and items only carry ids.
			for (IPlanoParcela parc : parcelas){
				parc.setIdPlanoParcela(getGen( parc ));
				PlanoPagamentoParcela p = (PlanoPagamentoParcela)parc;
				parcs.add((PlanoPagamentoParcela)parc);
				for(IPlanoItem pi : parc.getItens()){
					pi.setIdPlanoParcelaItem(getGen( (Entity)pi ));
					pi.setIdPlanoParcela(parc.getIdPlanoParcela());
				}
				// Applies compound interest to each parcela: value × (1 +
				// juros/100)^qtdParcelamento, rounded to 2 places. With juros 2 and 3 parcelas the
				// multiplier is 1.02³ = 1.061208, so 100.00 becomes 106.12. The step is skipped
				// when jurosAPartirDa exceeds the parcela count or the plan has a single parcela.
				if (plano != null && plano.getJuros() != null) {
					boolean calcula = true;
					if (plano.getJurosAPartirDa() != null &&
							plano.getJurosAPartirDa() > plano.getQtdParcelamento()) {
						calcula = false;
					}
					if (plano.getQtdParcelamento() == 1) {
						calcula = false;
					}
					if (calcula) {
						Double multiplier = (plano.getJuros() / 100L) + 1;
						multiplier = Math.pow(multiplier, plano.getQtdParcelamento());
						parc.setValor(FinanceiroUtil.multiplica(parc.getValor(), multiplier, 2));
					}
				}
			}
			
			// Keeps gerar = 1 only for the first element of the list, which is the first parcela
			// of whichever group the map iterated first; all other parcelas get 0.
			if (plano.getGerarApenasPrimeiraParcela() != null && Validate.eq(plano.getGerarApenasPrimeiraParcela(), 1)) {
				boolean isPrimeira = true;
				for (PlanoPagamentoParcela ppp : parcs) {
					if (!isPrimeira) {
						ppp.setGerar(0);
					}
					isPrimeira = false;
				}
			}
			
			
			
			return parcs;
		}catch(Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Builds unsaved ContratoServico objects for a plan's services, bound to idContrato. Start
	 * dates are decided in three steps, each overriding the one before: the plan service's own
	 * day, month and year; then, for DINAMICO plans, the fixed base date or today; then, when the
	 * plan recalculates from the first parcela and a date is given, that date's month and year.
	 * Count and value can then be replaced by the plan's parcelamento count and by compound
	 * interest.
	 */
	protected ArrayList<IPlanoServico> copyServicosFromPlanoPagamento(PlanoPagamento plano, Integer idContrato, Date dataPrimeiraParcelaContrato, Usuario usuario) throws GenericException, RemoteException{
		PlanoPagamentoServico pps = new PlanoPagamentoServico();
		pps.setIdPlanoPagamento(plano.getIdPlanoPagamento());
		ArrayList<PlanoPagamentoServico> servicosPlano = findByOthersFields(pps, usuario);
		
		ArrayList<IPlanoServico> servicos = new ArrayList<>();
		for(PlanoPagamentoServico pps2 : servicosPlano){
			ContratoServico serv = new ContratoServico();
			serv.setIdContrato(idContrato);
			serv.setIdServico(pps2.getIdServico());
			serv.setIdPlanoPagamentoServico(pps2.getIdPlanoPagamentoServico());
			serv.setDiaInicio(pps2.getDiaInicio());
			serv.setMesInicio(pps2.getMesInicio());
			serv.setAnoInicio(pps2.getAnoInicio());
			
			// The DINAMICO start uses the base date or today as is, without the deMais offset that
			// copyParcelamentoDinamico adds.
			if( plano.getParcelamento() != null && plano.getParcelamento().equals(PlanoPagamento.DINAMICO) ){
				if(plano.getDataBaseFixa() != null){
					serv.setDiaInicio(DateUtil.getDiaMes(plano.getDataBaseFixa()));
					serv.setMesInicio(DateUtil.getMesCalendario(plano.getDataBaseFixa()));
					serv.setAnoInicio(DateUtil.yearOf(plano.getDataBaseFixa()));
				}else{
					serv.setDiaInicio(DateUtil.getDiaMes(DateUtil.getSQLDate()));
					serv.setMesInicio(DateUtil.getMesCalendario(DateUtil.getSQLDate()));
					serv.setAnoInicio(DateUtil.yearOf(DateUtil.getSQLDate()));
				}	
			}
			
			serv.setNumeroParcelas(pps2.getNumeroParcelas());
			serv.setValor(pps2.getValor());
			serv.set_idPlanoConta(pps2.get_idPlanoConta());
			serv.set_calculadoContrato(pps2.getCalculadoContrato());
			serv.setServicoAdicional(pps2.getServicoAdicional());
			serv.setGrupo(pps2.getGrupo());
			serv.set_contrato(pps2.getContrato());
			
			if(
					Validate.eq(plano.getRecalcularParcelasComBaseNaPrimeiraParcela(), 1) &&
					dataPrimeiraParcelaContrato != null
			){
				// Only month and year are replaced, so the day stays as set above; the month is
				// monthOf plus one.
				serv.setMesInicio(DateUtil.monthOf(dataPrimeiraParcelaContrato) + 1);
				serv.setAnoInicio(DateUtil.yearOf(dataPrimeiraParcelaContrato));
			}
			
			if( plano.getParcelamento() != null && plano.getParcelamento().equals(PlanoPagamento.DINAMICO) ){
				serv.setNumeroParcelas(plano.getQtdParcelamento());
			}
			
			// Uses the same skip rules as the parcela interest in copyParcelamentoDinamico. Here,
			// though, the service total goes through FinanceiroUtil.calcularJurosComposto with the
			// parcela count and the juros rate.
			if (plano != null && plano.getJuros() != null) {
				boolean calcula = true;
				if (plano.getJurosAPartirDa() != null &&
						plano.getJurosAPartirDa() > plano.getQtdParcelamento()) {
					calcula = false;
				}
				if (plano.getQtdParcelamento() == 1) {
					calcula = false;
				}
				if (calcula) {
					Double valorComJuros = FinanceiroUtil.calcularJurosComposto(serv.getValor(), plano.getQtdParcelamento(), plano.getJuros());
					serv.setValor(valorComJuros);
				}
			}
			
			servicos.add(serv);
		}
		return servicos;
	}
	
	/**
	 * Persists parcelas produced by copyParcelasFromPlanoPagamento. Each parcela gets a generated
	 * id and the contract id and is inserted; its items then get their own ids, take that parcela
	 * id as parent and are inserted. Every element must be a ContratoParcela and every item a
	 * ContratoParcelaItem, since another type fails the cast and rolls back. An empty list is
	 * rejected up front. The same list is returned, now carrying ids.
	 */
	protected ArrayList<IPlanoParcela> salvarNovasParcelasPlanoPagamento(Contrato contrato, ArrayList<IPlanoParcela> parcelas, Transaction trxx, Usuario usuario) throws GenericException, RemoteException{
		if(contrato == null || contrato.getIdContrato() == null|| Validate.isEmpty(parcelas)){
			throw new GenericException( "Nenhum contrato ou parcelas informadas para a criação das novas parcelas do contrato");
		}
		boolean closeConnection = false;
		if(trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();
			
			for(IPlanoParcela ipp : parcelas){
				ContratoParcela parc = (ContratoParcela)ipp;
				// The parcela must be inserted first so that its id exists for the items below.
				parc.setIdContratoParcela(getGen(parc, trxx));
				parc.setIdContrato(contrato.getIdContrato());
				trxx.insert(parc, usuario);
				
				for(IPlanoItem ip2 : parc.getItens()){
					ContratoParcelaItem item = (ContratoParcelaItem)ip2;
					item.setIdContratoParcelaItem(getGen(item, trxx));
					item.setIdContratoParcela(parc.getIdContratoParcela());
					trxx.insert(item, usuario);
				}
			}
			
			if(closeConnection){
				trxx.commitTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				trxx.rollbackTransaction();
			}catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trxx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return parcelas;
	}
	
	/**
	 * Convenience overload that considers every pending parcela, with isGerarPrimeiraParcela
	 * false.
	 */
	@Override
	public ArrayList<Transacao> gerarParcelasContrato(Contrato contrato, IPagador pagador, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, CentroCusto centroCusto, boolean validarFlagGerarParcelas, Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		return gerarParcelasContrato(contrato, pagador, convenios, responsaveisFinanceiros, centroCusto, validarFlagGerarParcelas, usuario, trx, false);
	}
	
	/**
	 * Creates Transacao records for each contract parcela that has no ATIVO or ACORDO transaction
	 * yet. It gathers the contract's convênios, cupons, descontos, default encargos and
	 * responsáveis financeiros, and adds table-price convênios or descontos from descontoConcedido
	 * and descontoFixo. It then calls TransacaoManager.gerarTransacoes5 once per parcela. The
	 * caller's convenios and responsaveisFinanceiros lists are extended in place and must not be
	 * null.
	 */
	@Override
	public ArrayList<Transacao> gerarParcelasContrato(Contrato contrato, IPagador pagador, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, CentroCusto centroCusto, boolean validarFlagGerarParcelas, Usuario usuario, Transaction trx, boolean isGerarPrimeiraParcela) throws GenericException, RemoteException{
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		// This changes the caller's Usuario object: its organization becomes the contract's, and
		// every later lookup here runs with it.
		usuario.setId_org(contrato.getId_org());
		ArrayList<Transacao> transacoes = new ArrayList<>();
		try{
			trx.startTransaction();
			ContratoParcela cp = new ContratoParcela();
			cp.setIdContrato(contrato.getIdContrato());
			// Parcelas already covered by an ATIVO or ACORDO transaction are left out, so calling
			// this again only processes the remaining ones. Sorting by due date makes the first
			// and last elements the date span used below.
			String where = " cp.id_contrato_parcela not in (select t.id_contrato_parcela from tb_transacao t where t.id_contrato_parcela = cp.id_contrato_parcela and t.status in ('ATIVO', 'ACORDO')) ";
			ArrayList<ContratoParcela> parcelasContrato = findByOthersFields(cp, trx, usuario, where ,  " cp.data_vencimento ", null);
			
			// When nothing is pending, an empty list is returned. The finally block still closes
			// an owned connection, with no commit.
			if(parcelasContrato.size() == 0){
				return new ArrayList<>();
			}
			
			cp = parcelasContrato.get(0);
			
			ConsolidacaoFinanceira cff = new ConsolidacaoFinanceira();
			cff.setSituacao(ConsolidacaoFinanceira.CONSOLIDADO);
			// Only the earliest pending due date is checked: if its year and month have a
			// CONSOLIDADO ConsolidacaoFinanceira, generation is refused.
			cff = findByPrimaryKey(cff, usuario, "  cf.ano = year(date('" + cp.getDataVencimento() + "') ) and cf.mes = month(date('" + cp.getDataVencimento() + "') ) ");
			if(cff != null){
				throw new GenericException( "Não é possível criar transações do contrato da matrícula com vencimentos anteriores a períodos consolidados. \nContrato: " + contrato.getIdContrato() + ", Aluno: "  + contrato.get_nome());
			}
			
			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			cf.setId_org(contrato.getId_org());
			cf = super.findByCache(cf, usuario);
			// When no pagador is given, the contract's Perfil is loaded and used as the payer.
			if(pagador == null){
				Perfil perfil = new Perfil();
				perfil.setIdPerfil(contrato.getIdPerfil());
				pagador = (IPagador)findByPrimaryKey(perfil, usuario);
			}
			
			// Default encargos are the ATIVO ones marked encargoPadrao for the contract's
			// organization.
			Encargo encargo = new Encargo();
			encargo.setId_org(usuario.getId_org());
			encargo.setEncargoPadrao(1);
			encargo.setStatus("ATIVO");
			ArrayList<Encargo> encargos =  findByOthersFields(encargo, usuario);
			
			ContratoDesconto ppd = new ContratoDesconto();
			ppd.setIdContrato(contrato.getIdContrato());
			ArrayList<ContratoDesconto> descontosContrato = findByOthersFields(ppd, trx, usuario);
			
			ContratoConvenio cc = new ContratoConvenio();
			cc.setIdContrato(contrato.getIdContrato());
			ArrayList<ContratoConvenio> conveniosContrato = findByOthersFields(cc, trx, usuario);
			Date dataInicio = parcelasContrato.get(0).getDataVencimento();
			Date dataTermino = parcelasContrato.get(parcelasContrato.size()-1).getDataVencimento();
			// Contract convênios get ordem 0 when the config does not prioritize table-price
			// convênios, and 1 when it does, because the negated flag becomes
			// isPriorizarConvenios. Their validity spans from the first to the last pending due
			// date.
			convenios.addAll( converterPlanoPagamentoConvenioToConvenioPagador(pagador.idPagador(), contrato.getIdPerfil(), dataInicio, dataTermino, conveniosContrato, usuario, !Validate.eq(cf.getPriorizarConvenioTabelaPreco(), 1)) );
			
			ContratoCupomDesconto ccd = new ContratoCupomDesconto();
			ccd.setIdContrato(contrato.getIdContrato());
			ArrayList<ContratoCupomDesconto> cuponsContrato = findByOthersFields(ccd, trx, usuario);
			convenios.addAll( converterContratoCupomDescontoToConvenioPagador( pagador.idPagador(), contrato.getIdPerfil(), dataInicio, dataTermino, cuponsContrato, usuario, !Validate.eq(cf.getPriorizarConvenioTabelaPreco(), 1)) );
			
			PlanoPagamentoResponsavelFinanceiro pprf = new PlanoPagamentoResponsavelFinanceiro();
			pprf.setIdPlanoPagamento(contrato.getIdPlanoPagamento());
			ArrayList<PlanoPagamentoResponsavelFinanceiro> planoResponsaveis = findByOthersFields(pprf, usuario);
			// A plan responsável is added only if no entry in the caller's list has a payer id
			// equal to its perfil. Added ones get the last pending due date as their limit.
			for(PlanoPagamentoResponsavelFinanceiro x : planoResponsaveis){
				boolean isAdd = true;
				for(IPagadorItem ii : responsaveisFinanceiros){
					if (ii.idPagador().equals(x.getIdPerfil())){
						isAdd = false;
						break;
					}
				}
				if (isAdd){
					x.set_dataLimite(dataTermino);
					responsaveisFinanceiros.add(x);
				}
			}
			
			Desconto descontoTabelaPreco = null;
			boolean hasConvenioAdicionadoPorTabelaPreco = false;
			// A table-price discount on the contract depends on the config. NAO_CONFIGURADO
			// throws. CONVENIO with a configured convênio adds a synthetic ConvenioPagador
			// carrying the value. DESCONTO with a configured desconto turns that desconto into a
			// percentual Desconto with no validity dates, which is applied to every generated
			// parcela.
			if (contrato.getDescontoConcedido() != null &&
					contrato.getDescontoConcedido() > 0) {
				if (ConfiguracaoFinanceiro.NAO_CONFIGURADO.equals(cf.getTipoDescontoTabelaPreco())) {
					throw new GenericException("Configure o tipo de aplicação do desconto da tabela de preços na configuração financeira");
				}
				if (ConfiguracaoFinanceiro.CONVENIO.equals(cf.getTipoDescontoTabelaPreco()) &&
						cf.getIdConvenioPadraoFaixaDesconto() != null) {
					Convenio convenio = new Convenio();
					convenio.setIdConvenio(cf.getIdConvenioPadraoFaixaDesconto());
					convenio = findByPrimaryKey(convenio, usuario);
					hasConvenioAdicionadoPorTabelaPreco = true;
					ConvenioPagador convenioTabelaPreco = new ConvenioPagador();
					convenioTabelaPreco.setIdPagador(pagador.idPagador());
					convenioTabelaPreco.setIdPerfil(contrato.getIdPerfil());
					convenioTabelaPreco.setTipoPagador(ConvenioPagador.ALUNO);
					convenioTabelaPreco.setStatus("ATIVO");
					convenioTabelaPreco.setIdConvenio(convenio.getIdConvenio());
					// Prioritized table-price convênios start at ordem -1, so the shift below
					// brings them to 0.
					convenioTabelaPreco.setOrdem(Validate.eq(cf.getPriorizarConvenioTabelaPreco(), 1) ? -1 : 1);
					convenioTabelaPreco.setTipo(convenio.getTipo());
					convenioTabelaPreco.setValor(contrato.getDescontoConcedido());
					convenioTabelaPreco.setDataInicio(dataInicio);
					convenioTabelaPreco.setDataFim(dataTermino);
					convenioTabelaPreco.set_idPlanoConta(convenio.getIdPlanoConta());
					convenioTabelaPreco.setConvenio(convenio);
					convenios.add(convenioTabelaPreco);
				}
				if (ConfiguracaoFinanceiro.DESCONTO.equals(cf.getTipoDescontoTabelaPreco()) &&
						cf.getIdDescontoPadraoFaixaDesconto() != null) {
					Desconto desc = new Desconto();
					desc.setIdDesconto(cf.getIdDescontoPadraoFaixaDesconto());
					// The loaded Desconto is modified in memory only; no update is issued for it
					// here.
					desc = findByPrimaryKey(desc, trx, usuario);
					desc.setTipoCalculo(Desconto.PERCENTUAL);
					desc.setValor(contrato.getDescontoConcedido());
					desc.setDataValidadeInicio(null);
					desc.setDataValidadeFim(null);
					desc.setDescontoConcedido(true);
					descontoTabelaPreco = desc;
				}
			}
			
			// descontoFixo follows the same three-way config rule with its own configured convênio
			// and desconto ids, and it is also applied as PERCENTUAL.
			Desconto descontoTabelaPrecoFixo = null;
			if (contrato.getDescontoFixo() != null &&
					contrato.getDescontoFixo() > 0) {
				if (ConfiguracaoFinanceiro.NAO_CONFIGURADO.equals(cf.getTipoDescontoTabelaPreco())) {
					throw new GenericException("Configure o tipo de aplicação do desconto fixo da tabela de preços na configuração financeira");
				}
				if (ConfiguracaoFinanceiro.CONVENIO.equals(cf.getTipoDescontoTabelaPreco()) &&
						cf.getIdConvenioTabelaPrecoDescontoFixo() != null) {
					Convenio convenio = new Convenio();
					convenio.setIdConvenio(cf.getIdConvenioTabelaPrecoDescontoFixo());
					convenio = findByPrimaryKey(convenio, usuario);
					hasConvenioAdicionadoPorTabelaPreco = true;
					ConvenioPagador convenioTabelaPreco = new ConvenioPagador();
					convenioTabelaPreco.setIdPagador(pagador.idPagador());
					convenioTabelaPreco.setIdPerfil(contrato.getIdPerfil());
					convenioTabelaPreco.setTipoPagador(ConvenioPagador.ALUNO);
					convenioTabelaPreco.setStatus("ATIVO");
					convenioTabelaPreco.setIdConvenio(convenio.getIdConvenio());
					convenioTabelaPreco.setOrdem(Validate.eq(cf.getPriorizarConvenioTabelaPreco(), 1) ? -1 : 1);
					convenioTabelaPreco.setTipo(convenio.getTipo());
					convenioTabelaPreco.setValor(contrato.getDescontoFixo());
					convenioTabelaPreco.setDataInicio(dataInicio);
					convenioTabelaPreco.setDataFim(dataTermino);
					convenioTabelaPreco.set_idPlanoConta(convenio.getIdPlanoConta());
					convenioTabelaPreco.setConvenio(convenio);
					convenios.add(convenioTabelaPreco);
				}
				if (ConfiguracaoFinanceiro.DESCONTO.equals(cf.getTipoDescontoTabelaPreco()) &&
						cf.getIdDescontoTabelaPrecoDescontoFixo() != null) {
					Desconto desc = new Desconto();
					desc.setIdDesconto(cf.getIdDescontoTabelaPrecoDescontoFixo());
					desc = findByPrimaryKey(desc, usuario);
					desc.setTipoCalculo(Desconto.PERCENTUAL);
					desc.setValor(contrato.getDescontoFixo());
					desc.setDataValidadeInicio(null);
					desc.setDataValidadeFim(null);
					desc.setDescontoConcedido(true);
					descontoTabelaPrecoFixo = desc;
				}
			}
			
			// When prioritization applies and a table-price convênio was added, every
			// ConvenioPagador moves up one step. Table-price ones go from -1 to 0, and contract
			// convênios and cupons go from 1 to 2. Entries of other IConvenioTransacao types keep
			// their ordem.
			if(
					cf != null &&
					Validate.eq(cf.getPriorizarConvenioTabelaPreco(), 1) &&
					Validate.isNotEmpty(convenios) &&
					hasConvenioAdicionadoPorTabelaPreco
			){
				for(IConvenioTransacao c : convenios){
					if(c instanceof ConvenioPagador){
						c.setOrdem(c.ordemConvenio().intValue() + 1);
					}
				}
				
				//imprimir depois
				for(IConvenioTransacao c : convenios){
					logger("convenio -> " + c.descricaoConvenio() + " ordem -> " + c.ordemConvenio());
				}
			}
			
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			
			// The contract's first parcela overall decides which single parcela
			// isGerarPrimeiraParcela keeps; it is ordered by due date, with gerar = 1 ahead of 0.
			// It is looked up over all parcelas, pending or not, and at least one exists since
			// parcelasContrato is not empty.
			ContratoParcela contratoParcelaPrimeira = new ContratoParcela();
			contratoParcelaPrimeira.setIdContrato(contrato.getIdContrato());
			contratoParcelaPrimeira = (ContratoParcela)findByOthersFields(contratoParcelaPrimeira, trx, usuario, null, " cp.data_vencimento asc, field(coalesce(ppp.gerar,0), 1, 0) ", 1).get(0);
			
			// Collects the convênios whose tipoFinanciamento contains NAO_REEMBOLSAVEL. When any
			// exists, descontos flagged validarConvenioNaoReembolsavel are dropped for every
			// parcela.
			List<IConvenioTransacao> conveniosNaoReembolsaveis = convenios.stream()
				.filter(cv -> cv.getTipoFinanciamento()!=null && cv.getTipoFinanciamento().contains("NAO_REEMBOLSAVEL"))
				.collect(Collectors.toList());
			
			for(ContratoParcela parc : parcelasContrato){
				boolean gerarParcela = true;
				// The parcela's own gerar flag is honoured only when the caller asks for it and
				// the contract's _validarFlagGerarNasParcelas is 1; otherwise all pending parcelas
				// are considered.
				if(validarFlagGerarParcelas && Validate.eq(contrato.get_validarFlagGerarNasParcelas(), 1) ){
					gerarParcela = Validate.eq(parc.get_gerar(), 1);
				}
				
				//se a flag de isGerarPrimeiraParcela estiver true, irá gerar apenas a primeira parcela ignorando todas as demais.
				if (isGerarPrimeiraParcela) {
					if (!contratoParcelaPrimeira.getIdContratoParcela().equals(parc.getIdContratoParcela())) {
						gerarParcela = false;
					}
				}
				
				if(!gerarParcela ) {
					continue;
				}
				
				// The discount list is rebuilt for each parcela. Table-price descontos come first
				// and pass no date or number filter; contract descontos follow, each checked
				// against this parcela.
				ArrayList<Desconto> descontos = new ArrayList<>();
				if (descontoTabelaPreco != null) {
					descontos.add(descontoTabelaPreco);
				}
				if (descontoTabelaPrecoFixo != null) {
					descontos.add(descontoTabelaPrecoFixo);
				}
				for(ContratoDesconto cd : descontosContrato){
					Desconto desc = new Desconto();
					desc.setIdDesconto(cd.getIdDesconto());
					// Each contract desconto is reloaded and then takes valor, tipo and validity
					// from the contract row, so the contract row's values override the desconto's
					// stored ones.
					desc = findByPrimaryKey(desc, usuario);
					
					// A DIA_MES desconto without diaVencimento stops the whole generation.
					if(Desconto.DIA_MES.equals(desc.getDataLimite()) && desc.getDiaVencimento() == null){
						throw new GenericException("O desconto " + desc.getDescricao() + " está sem data limite");
					}
					
					// Não aplicar desconto quando a configuração de reembolso do desconto for true e existir um 
					// convênio do tipo não reembolsável aplicado aluno.
					if(Validate.eq(desc.getValidarConvenioNaoReembolsavel(), 1) && !conveniosNaoReembolsaveis.isEmpty())
						continue;
					
					desc.setValor(cd.getValor());
					desc.setTipoCalculo(cd.getTipo());
					desc.setDataValidadeInicio(cd.getDataValidadeInicio());
					desc.setDataValidadeFim(cd.getDataValidadeFim());
					
					// The parcela number is the part before "/", so "3/12" gives 3. A non-numeric
					// part gives 0, which passes any limit.
					String[] split = parc.getParcela().split("/");
					Integer nr  =  StringUtil.toInt(split[0].toString(), 0);
					
					// Missing bounds are filled on the ContratoDesconto only. desc keeps the
					// original nulls, while the between check uses the filled range; the filled
					// values stay on cd for later parcelas.
					cd.setDataValidadeInicio(cd.getDataValidadeInicio() != null ? cd.getDataValidadeInicio() : new Date(0));
					cd.setDataValidadeFim(cd.getDataValidadeFim() != null ? cd.getDataValidadeFim() : new Date(2050,1,1));
					
					// The desconto needs both a due date inside the validity range and a number
					// within the limit. With nParcelasAplicaDescontos 2, parcelas "1/10" and
					// "2/10" get the desconto and "3/10" does not; a null limit acts as 999.
					if(
						DateUtil.between( cd.getDataValidadeInicio(), cd.getDataValidadeFim(), parc.getDataVencimento()) &&
						nr <= (cd.getnParcelasAplicaDescontos() != null ? cd.getnParcelasAplicaDescontos() : 999)){
						descontos.add(desc);
					}
				}
				
				// One Transacao per parcela serves as the template its items point to, and is
				// passed to gerarTransacoes5 through those items.
				Transacao transacao = new Transacao();
				transacao.setNumeroParcela(parc.getParcela());
				transacao.setDataVencimento(parc.getDataVencimento());
				transacao.setDataCompetencia(parc.getDataCompetencia());
				transacao.setIdContratoParcela(parc.getIdContratoParcela());
				transacao.setIdContrato(parc.getIdContrato());
				
				ContratoParcelaItem itParc = new ContratoParcelaItem();
				itParc.setIdContratoParcela(parc.getIdContratoParcela());
				ArrayList<ContratoParcelaItem> itensParc = findByOthersFields(itParc, trx, usuario);
				ArrayList<TransacaoItem> itens = new ArrayList<>();
				for(ContratoParcelaItem itemParc2 : itensParc){
					TransacaoItem ti = new TransacaoItem();
					ti.setIdPlanoConta(itemParc2.get_idPlanoConta());
					ti.setOperacao(itemParc2.get_operacao());
					ti.setIdReferencia(itemParc2.getIdServico());
					ti.setTipo("SERVICO");
					ti.setValor(itemParc2.getValor());
					ti.setDescricao(itemParc2.get_servico());
					ti.setAplicaConvenio(itemParc2.get_aplicaConvenios());
					ti.setAplicaResponsaveis(itemParc2.get_aplicaResponsaveis());
					
					/*Manda um tb_transacao_item por serviço.*/
					ti.setCalculoFinal(0);
					ti.setCalculoInicial(1);
					
					itens.add(ti);
					
					// When a cost center is given, each item gets a RateioCentroCusto of 100% for
					// it.
					if(centroCusto != null && centroCusto.getIdCentroCusto() != null){
						RateioCentroCusto rcc = new RateioCentroCusto();
						rcc.setPercentual(100D);
						rcc.setIdCentroCusto(centroCusto.getIdCentroCusto());
						ti.getCentrosCusto().add(rcc);
					}
					
					// Each item's transacoes list holds only this parcela's Transacao.
					ArrayList<Transacao> trans = new ArrayList<>();
					trans.add(transacao);
					ti.setTransacoes(trans);
				}

				ArrayList<ITransacaoItem> itensTransacao = new ArrayList<>(0);
				itensTransacao.addAll(itens);
				
				// Each parcela gets fresh clones of the ConvenioPagador entries, with the id
				// copied onto each clone, so gerarTransacoes5 works on per-parcela copies. Other
				// IConvenioTransacao types are passed as the same objects.
				ArrayList<IConvenioTransacao> conveniosBackup = new ArrayList<>(0);
				for(IConvenioTransacao ict : convenios){
					if(ict instanceof ConvenioPagador){
						ConvenioPagador clone = (ConvenioPagador) ((ConvenioPagador)ict).clone();
						clone.setIdConvenioPagador(ict.idConvenioPagador());
						conveniosBackup.add(clone);
					}else{
						conveniosBackup.add(ict);
					}
				}
				// Descontos and convênios are passed only when the parcela's aplicarDescontos or
				// aplicarConvenios is 1; otherwise empty lists go in. Competência comes from the
				// parcela, and the type is MENSALIDADE.
				transacoes.addAll(tm.gerarTransacoes5(pagador, itensTransacao, encargos, (Validate.eq(parc.getAplicarDescontos(), 1) ? descontos : new ArrayList<>()), (Validate.eq(parc.getAplicarConvenios(), 1) ? conveniosBackup : new ArrayList<IConvenioTransacao>(0)), responsaveisFinanceiros, parc.getDataCompetencia(), false, false, null, Transacao.MENSALIDADE, usuario, trx));
				// The check scans every transaction returned so far, not only this parcela's.
				// Operacao "-" on any of them aborts the whole run through the catch below.
				boolean possuiParcelaValorNagativo = transacoes.stream().anyMatch(t -> "-".equals(t.getOperacao()));
				if(possuiParcelaValorNagativo){
					throw new GenericException("Não foi possível gerar as parcelas do contrato.\nVerifique a configuração dos valores dos convênios ou responsáveis financeiros");
				}
			}
			if(closeConnection){
				trx.commitTransaction();
			}
		}catch(SQLException e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}catch(Exception e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		// On the owned path these transactions have been committed; with a caller's transaction,
		// committing is left to the caller.
		return transacoes;
	}
	
	/**
	 * Converts each ContratoConvenio into an ATIVO ConvenioPagador of tipo ALUNO for the given
	 * payer and perfil, valid from dataInicio to dataFim. Tipo and valor come from the contract
	 * row; convênio and plano de conta come from the loaded Convenio. ordem is 0 when
	 * isPriorizarConvenios is true and 1 otherwise. An empty list gives an empty result.
	 */
	private ArrayList<ConvenioPagador> converterPlanoPagamentoConvenioToConvenioPagador(Integer idAluno, Integer idPerfil, Date dataInicio, Date dataFim, ArrayList<ContratoConvenio> convenios, Usuario usuario, boolean isPriorizarConvenios) throws GenericException, RemoteException{
		ArrayList<ConvenioPagador> pags = new ArrayList<>(0);
		for(ContratoConvenio ppc : convenios){
			Convenio c = new Convenio();
			c.setIdConvenio(ppc.getIdConvenio());
			c = findByPrimaryKey(c, usuario);
			
			ConvenioPagador cp = new ConvenioPagador();
			cp.setIdPagador(idAluno);
			cp.setIdPerfil(idPerfil);
			cp.setTipoPagador(ConvenioPagador.ALUNO);
			cp.setStatus("ATIVO");
			cp.setIdConvenio(c.getIdConvenio());
			cp.setOrdem(isPriorizarConvenios ? 0 : 1);
			cp.setTipo(ppc.getTipo());
			cp.setValor(ppc.getValor());
			cp.setDataInicio(dataInicio);
			cp.setDataFim(dataFim);
			cp.set_idPlanoConta(c.getIdPlanoConta());
			cp.setConvenio(c);
			pags.add(cp);
		}
		return pags;
	}
	
	/**
	 * Same conversion for applied cupons. The Convenio comes from the cupom row's _idConvenio, and
	 * tipo and valor are the ones copied when the cupom was applied.
	 */
	private ArrayList<ConvenioPagador> converterContratoCupomDescontoToConvenioPagador(Integer idAluno, Integer idPerfil, Date dataInicio, Date dataFim, ArrayList<ContratoCupomDesconto> cupons, Usuario usuario, boolean isPriorizarConvenios) throws GenericException, RemoteException{
		ArrayList<ConvenioPagador> pags = new ArrayList<>(0);
		for(ContratoCupomDesconto cupom : cupons){
			Convenio c = new Convenio();
			c.setIdConvenio(cupom.get_idConvenio());
			c = findByPrimaryKey(c, usuario);
			
			ConvenioPagador cp = new ConvenioPagador();
			cp.setIdPagador(idAluno);
			cp.setIdPerfil(idPerfil);
			cp.setTipoPagador(ConvenioPagador.ALUNO);
			cp.setStatus("ATIVO");
			cp.setIdConvenio(c.getIdConvenio());
			cp.setOrdem(isPriorizarConvenios ? 0 : 1);
			cp.setTipo(cupom.getTipo());
			cp.setValor(cupom.getValor());
			cp.setDataInicio(dataInicio);
			cp.setDataFim(dataFim);
			cp.set_idPlanoConta(c.getIdPlanoConta());
			cp.setConvenio(c);
			pags.add(cp);
		}
		return pags;
	}
	
	/**
	 * Runs with its own transaction, which is committed and closed before returning.
	 */
	@Override
	public void cancelarContrato(Contrato contrato, Usuario usuario) throws GenericException, RemoteException {
		cancelarContrato(contrato, usuario, null);
	}
	
	/**
	 * Cancels a contract. Every ATIVO, unconsolidated transaction whose situacao is none of PAGO,
	 * ACORDO, BAIXADA, CANCELAMENTO or PARCIAL is cancelled through TransacaoManager. The contract
	 * is then marked CANCELADO with the cancelling user's id.
	 */
	@Override
	public void cancelarContrato(Contrato contrato, Usuario usuario, Transaction trxx) throws GenericException, RemoteException{
		if(contrato == null || contrato.getIdContrato() == null || usuario == null || usuario.getIdUsuario() == null ){
			throw new GenericException("Nenhum contrato ou usuário informados para cancelar o contrato");
		}
		
		// The status is read from the caller's object, not reloaded. An already cancelled contract
		// returns before any transaction is opened.
		if(Contrato.CANCELADO.equals(contrato.getStatus())){
			return;
		}

		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();
			
			Transacao t = new Transacao();
			t.setIdContrato(contrato.getIdContrato());
			t.setStatus(Transacao.ATIVO);
			
			// Consolidated transactions are left untouched.
			ArrayList<Transacao> transacoes = findByOthersFields(t, trxx, usuario, " t.situacao not in ('" + Transacao.PAGO + "', '" + TransacaoBaixa.ACORDO + "', '" + TransacaoBaixa.BAIXADA + "', '" + TransacaoBaixa.CANCELAMENTO + "', '" + Transacao.PARCIAL + "') and coalesce(t.consolidado, 0) = 0 " , null ,null);
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			for(Transacao transacao2 : transacoes){
				if(!StringUtil.in(transacao2.getSituacao(), Transacao.PAGO, Transacao.PARCIAL)) {
					tm.cancelarTransacao(transacao2, "Cancelamento de Contrato", false, usuario, trxx);
				}
			}
			
			// The contract update comes after all cancellations in the same transaction. A failure
			// on any of them therefore leaves the status unchanged after the rollback.
			contrato.setStatus(Contrato.CANCELADO);
			contrato.setIdUsuarioCancelamento(usuario.getIdUsuario());
			contrato.setDadosBasicos(usuario, false);
			trxx.update(contrato, usuario);
			
			if(closeConnection){
				trxx.commitTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				trxx.rollbackTransaction();
			}catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trxx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Moves a contract to another plan in a single transaction of its own. It refuses if any ATIVO
	 * transaction is PAGO, cancels all ATIVO transactions and detaches every transaction from its
	 * parcela. It then deletes the parcelas, their items and the services, copies services and
	 * parcelas from the new plan and inserts them. No new transactions are generated here, and a
	 * cancelled contract is left as is.
	 */
	@Override
	public void alterarPlanoPagamentoContrato(Contrato contrato, PlanoPagamento planoNovo, Usuario usuario) throws GenericException, RemoteException {
		if(Contrato.CANCELADO.equals(contrato.getStatus())){
			return;
		}
		
		Transaction trx = DataModulo.newTransaction();
		try{
			trx.startTransaction();
			
			Transacao t = new Transacao();
			t.setIdContrato(contrato.getIdContrato());
			t.setStatus(Transacao.ATIVO);
			t.setSituacao(Transacao.PAGO);
			// A limit of 1 is enough, since one paid transaction already blocks the change.
			ArrayList<Transacao> transacoesPagas = findByOthersFields(t, trx, usuario, null, null, 1);
			if(!transacoesPagas.isEmpty()){
				throw new GenericException("Não é possível alterar o plano de pagamento de um contrato com transações PAGAS");
			}
			
			t = new Transacao();
			t.setIdContrato(contrato.getIdContrato());
			t.setStatus(Transacao.ATIVO);
			ArrayList<Transacao> transacoes = findByOthersFields(t, trx, usuario);
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			for(Transacao transacao2 : transacoes){
				transacao2.setIdContratoParcela(null);//ignorar FK
				tm.cancelarTransacao(transacao2, "Alteração de plano de pagamento do Contrato", false, usuario, trx);
			}
			
			// Clears the parcela link on every transaction of the contract, not only the ATIVO
			// ones, so the parcelas can be deleted below.
			trx.execute("update tb_transacao set id_contrato_parcela = null where id_contrato = " + contrato.getIdContrato());
			
			contrato.setDadosBasicos(usuario, false);
			contrato.setIdPlanoPagamento(planoNovo.getIdPlanoPagamento());
			trx.update(contrato, usuario);
			
			ContratoParcela cp = new ContratoParcela();
			cp.setIdContrato(contrato.getIdContrato());
			ArrayList<ContratoParcela> parcelas = findByOthersFields(cp, trx, usuario);
			
			// Items are deleted before their parcela.
			for (ContratoParcela parc : parcelas) {
				ContratoParcelaItem item = new ContratoParcelaItem();
				item.setIdContratoParcela(parc.getIdContratoParcela());
				ArrayList<ContratoParcelaItem> itens = findByOthersFields(item, usuario);
				
				for (ContratoParcelaItem it : itens) {
					trx.delete(it, usuario);
				}
				
				trx.delete(parc, usuario);
			}
			
			
			ContratoServico cs = new ContratoServico();
			cs.setIdContrato(contrato.getIdContrato());
			ArrayList<ContratoServico> servicos = findByOthersFields(cs, trx, usuario);
			
			for (ContratoServico serv : servicos) {
				trx.delete(serv, usuario);
			}
			
			// The contract's dataPrimeiraParcela drives both the service start dates and the first
			// parcela's due date.
			ArrayList<IPlanoServico> servicosCopiados = copyServicosFromPlanoPagamento(planoNovo, contrato.getIdContrato(), contrato.getDataPrimeiraParcela(), usuario);
			
			for(IPlanoServico isc : servicosCopiados){
				ContratoServico serv = (ContratoServico)isc;
				serv.setIdContratoServico(getGen(serv, trx));
				serv.setDadosBasicos(usuario, true);
				trx.insert(serv, usuario);
			}
			
			
			ArrayList<IPlanoParcela> novasParcelas = copyParcelasFromPlanoPagamento(planoNovo, contrato.getDataPrimeiraParcela(), usuario);
			// The shared trx is passed, so salvarNovasParcelasPlanoPagamento neither commits nor
			// closes it, and the commit below covers every step of the change together.
			salvarNovasParcelasPlanoPagamento(contrato, novasParcelas, trx, usuario);
			trx.commitTransaction();
		}catch(SQLException e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}catch(Exception e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				trx.closeConnection();
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	/**
	 * Loads a contract's parcelas with their items. When includeTransacoes is true, it also
	 * attaches each parcela's ATIVO Transacao if one is found. Returns null, not an empty list,
	 * when the contract or its id is missing.
	 */
	protected ArrayList<ContratoParcela> findParcelasContrato(Contrato contrato, boolean includeTransacoes, Transaction trx, Usuario usuario) throws GenericException, RemoteException{
		if(contrato != null && contrato.getIdContrato() != null){
			ContratoParcela cp = new ContratoParcela();
			cp.setIdContrato(contrato.getIdContrato());
			ArrayList<ContratoParcela> parcelas = findByOthersFields(cp, trx, usuario);
			for(ContratoParcela parc : parcelas){
				ContratoParcelaItem item = new ContratoParcelaItem();
				item.setIdContratoParcela(parc.getIdContratoParcela());
			
				ArrayList<ContratoParcelaItem> itens = findByOthersFields(item, trx, usuario);
				parc.setItens(new ArrayList<IPlanoItem>(itens));
				
				if(includeTransacoes){
					Transacao t = new Transacao();
					t.setIdContrato(contrato.getIdContrato());
					t.setIdContratoParcela(parc.getIdContratoParcela());
					t.setStatus(Transacao.ATIVO);
					
					// findByPrimaryKey is given contract, parcela and status as search fields
					// here, and the result is attached only when it is not null.
					t = findByPrimaryKey(t, trx, usuario);
					
					if(t != null){
						parc.setTransacao(t);
					}
				}
			}
			return parcelas;
		}
		return null;
	}
	
	/**
	 * Recomputes parcela values from the contract's services. It loads services and parcelas with
	 * their transactions, and optionally cancels transactions whose situacao is ABERTO or BAIXADA.
	 * It then hands everything to the five-argument ajustarValorParcelas in the same transaction.
	 * Returns the loaded list, from which that overload removes settled parcelas.
	 */
	@Override
	public ArrayList<ContratoParcela> ajustarValorParcelas(Contrato contrato, boolean cancelarParcelas, Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		ArrayList<ContratoParcela> parcelas = null;
		try{
			trx.startTransaction();
			
			ContratoServico cs = new ContratoServico();
			cs.setIdContrato(contrato.getIdContrato());
			ArrayList<ContratoServico> servicos = findByOthersFields(cs, trx, usuario);

			parcelas = findParcelasContrato(contrato, true, trx, usuario);
			
			if(cancelarParcelas){
				TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				for(ContratoParcela parcela : parcelas){
					if(parcela.getTransacao() != null && StringUtil.in(parcela.getTransacao().getSituacao(), Transacao.ABERTO, Transacao.BAIXADA)){
						tm.cancelarTransacao(parcela.getTransacao(), "Atualização de Valores do Contrato", true, usuario, trx);
					}
				}
			}
			
			// trx is non-null by now, so the overload neither commits nor closes it.
			ajustarValorParcelas(contrato, servicos, parcelas, usuario, trx);
			
			if(closeConnection){
				trx.commitTransaction();
			}
		}catch(SQLException e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}catch(Exception e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		return parcelas;
	}
	
	/**
	 * Builds unsaved transactions for a set of services. There is one Transacao per parcela,
	 * carrying due date, competência, number and parcela id, and every service is attached to all
	 * of them. The lists go through TransacaoManager.gerarTransacaoItensRateioItens4 and then
	 * calcularValorTransacaoSomaItens, and the result is sorted by due date ascending.
	 */
	public ArrayList<Transacao> convertToTransacoes(ArrayList<ContratoServico> servicos, ArrayList<ContratoParcela> parcelas, Usuario usuario) throws GenericException, RemoteException{
		TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
		
		ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
		itens.addAll(servicos);
		
		ArrayList<Transacao> transacoes = new ArrayList<>();
		
		for(ContratoParcela parc : parcelas){
			Transacao t = new Transacao();
			t.setDataVencimento(parc.getDataVencimento());
			t.setDataCompetencia(parc.getDataCompetencia());
			t.setNumeroParcela(parc.getParcela());
			t.setIdContratoParcela(parc.getIdContratoParcela());
			transacoes.add(t);
		}
		for(ITransacaoItem item : itens){
			item.setTransacoes(transacoes);
		}
		
		transacoes = tm.gerarTransacaoItensRateioItens4(transacoes, itens, false, usuario);
		transacoes = tm.calcularValorTransacaoSomaItens(transacoes, usuario);
		transacoes = Sorter.sortByAttribute("dataVencimento", transacoes, true);
		
		return transacoes;
	}
	
	/**
	 * Recomputes parcela values in memory. Services with separar = 1 go through
	 * convertToTransacoes one at a time, the others together, and each resulting Transacao is
	 * matched back to its parcela by id. A parcela matched by several transactions keeps the valor
	 * of the last one processed. Item values are updated per service, and a service without an
	 * item yet gets a new unsaved ContratoParcelaItem.
	 */
	public ArrayList<ContratoParcela> calcularParcelasAjusteContrato(ArrayList<ContratoServico> servicos, ArrayList<ContratoParcela> parcelas, Usuario usuario) throws GenericException, RemoteException{
		ArrayList<Transacao> transacoes = new ArrayList<>();
		
		ArrayList<ContratoServico> servicosGeral = new ArrayList<>();
		
		for(ContratoServico pps : servicos){
			if(pps.getSeparar() != null && pps.getSeparar() == 1){
				ArrayList<ContratoServico> srvs = new ArrayList<ContratoServico>();
				srvs.add(pps);
				transacoes.addAll(convertToTransacoes(srvs, parcelas, usuario));
			}else{
				servicosGeral.add(pps);
			}
		}
		
		transacoes.addAll(convertToTransacoes(servicosGeral, parcelas, usuario));
		
		for(Transacao transacao : transacoes){
			for(ContratoParcela parc : parcelas){
				if(transacao.getIdContratoParcela().equals( parc.getIdContratoParcela() ) ){
					parc.setValor(transacao.getValor());
					for( ITransacaoItem item : transacao.getItens()){
						boolean itemNotFound = true;
						for(IPlanoItem cpItem : parc.getItens()){
							// Items are matched by service id, and the value of each matching item
							// is replaced.
							if( cpItem.getIdServico().equals( item.idReferencia() )  ){
								cpItem.setValor(item.valor() );
								itemNotFound = false;
							}
						}
						// New items have no id, which makes ajustarValorParcelas insert them
						// rather than update them.
						if(itemNotFound){
							ContratoParcelaItem cpItem = new ContratoParcelaItem();
							cpItem.setIdContratoParcela(parc.getIdContratoParcela());
							cpItem.setIdServico(item.idReferencia());
							cpItem.setValor(item.valor());
							parc.getItens().add(cpItem);
						}
					}
					if(parc instanceof Base){
						((Base)parc).setDadosBasicos(usuario, true);
					}
				}
			}
		}
		
		return parcelas;
	}
	
	/**
	 * Redistributes service values over unsettled parcelas and saves the result. A parcela counts
	 * as settled when it has items and a transaction whose situacao is neither ABERTO nor BAIXADA.
	 * Its item values are taken off the matching services, and the parcela is dropped from the
	 * list. Example: a service of 1200 over 12 parcelas of 100 with 3 settled leaves 900 for
	 * calcularParcelasAjusteContrato to place on the remaining 9. With no services, nothing is
	 * marked settled.
	 */
	public ArrayList<ContratoParcela> ajustarValorParcelas(Contrato contrato, ArrayList<ContratoServico> servicos, ArrayList<ContratoParcela> parcelas, Usuario usuario, Transaction trx) throws GenericException, RemoteException{
		boolean closeConnection = false;
		if(trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trx.startTransaction();
			ArrayList<ContratoParcela> parcelasPagas = new ArrayList<>();
			for (ContratoServico servico : servicos){
				for(ContratoParcela parc : parcelas){
					if (parc.getItens() == null || parc.getTransacao() == null || 
							Transacao.ABERTO.equals(parc.getTransacao().getSituacao()) || 
							Transacao.BAIXADA.equals(parc.getTransacao().getSituacao())) {
						continue;
					}
					for(IPlanoItem item : parc.getItens()){
						if( !(item instanceof ContratoParcelaItem)) {
							continue;
						}
						ContratoParcelaItem parcItem = (ContratoParcelaItem)item;
						// A deduction is skipped when it would take the service below zero;
						// results are rounded to 2 places.
						if(	servico.getIdServico().equals(parcItem.getIdServico()) &&
								servico.getValor() >= parcItem.getValor()){
							servico.setValor(FinanceiroUtil.subtrai(servico.getValor(),parcItem.getValor(), 2));
						}
					}
					// A settled parcela is added once per service, and removeAll below drops all
					// of its copies.
					parcelasPagas.add(parc);
				}
			}

			// removeAll changes the caller's list object itself.
			parcelas.removeAll(parcelasPagas);
			parcelas = calcularParcelasAjusteContrato(servicos, parcelas, usuario);

			// Every remaining parcela is updated. Items with an id are updated, and those created
			// by calcularParcelasAjusteContrato are inserted with a new id.
			for(ContratoParcela parc : parcelas){
				parc.setDadosBasicos(usuario, false);
				trx.update(parc, usuario);
				for(IPlanoItem item : parc.getItens()){
					ContratoParcelaItem citem = (ContratoParcelaItem)item;
					if(citem.getIdContratoParcelaItem() != null){
						citem.setDadosBasicos(usuario, false);
						trx.update(citem, usuario);
					}else{
						citem.setDadosBasicos(usuario, true);
						citem.setIdContratoParcelaItem(getGen(citem, trx));
						trx.insert(citem, usuario);
					}
				}
			}
			
			if(closeConnection){
				trx.commitTransaction();
			}
		}catch(SQLException e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}catch(Exception e){
			e.printStackTrace();
			try{
				trx.rollbackTransaction();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		return parcelas;
	}

	/**
	 * Shifts the due dates of a contract's parcelas in memory after the first parcela was moved,
	 * and returns the same list. Each other parcela keeps its month distance from the first
	 * parcela's dataVencimentoOriginal, counted from the first parcela's new date. It then gets
	 * the preferred day, the configured business-day helper and a floor at the first parcela's
	 * date. With no parcela flagged primeiraParcela, a copy of the list is returned unchanged.
	 */
	@Override
	public ArrayList<IPlanoParcela> calcularAjusteVencimentosDinamicosContrato(Contrato contrato, Date dataPrimeiraParcela, ArrayList<IPlanoParcela> parcelas, Usuario usuario) throws GenericException, RemoteException {
		
		// The configuration is read for the contract's organization, falling back to the user's.
		Integer idOrg = contrato.getId_org();
		if (idOrg == null) {
			idOrg = usuario.getId_org();
		}
		ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
		cf.setId_org(idOrg);
		cf = findByCache(cf, usuario);
		
		Date dataVenc = null;
		Date dataVencimentoBase = null;
		// Only the first flagged parcela counts; its new and original dates drive every shift
		// below.
		for(IPlanoParcela parc : parcelas){
			if(parc.isPrimeiraParcela()){
				dataVenc = parc.getDataVencimento();
				dataVencimentoBase = parc.getDataVencimentoOriginal();
				break;
			}
		}
		
		if(dataVenc == null){
			return new ArrayList<>(parcelas);
		}
		
		// This loop, and the one after the main loop, only print to standard output.
		for(IPlanoParcela i : parcelas){
			ContratoParcela c = (ContratoParcela)i;
			System.out.println("num: " + c.getParcela() + 
									" isprimeira: " + c.isPrimeiraParcela() + 
									" venc; " + c.getDataVencimento() +
									" comp: " + c.getDataCompetencia());	
		}
		

		
		Date dataVencimentoPrimeiraParcela = dataVenc;
		for(IPlanoParcela parc : parcelas){
			System.out.println("parc: " + parc.getDataVencimento());
			System.out.println("base: " + dataVencimentoBase + " parc: " + parc.getDataVencimento());
			if(parc.isPrimeiraParcela()){
				continue;
			}
			
			// A negative month difference counts as 0. If diferencaMeses gives 3 and the first
			// parcela now falls on 15 January, this parcela moves to 15 April.
			int qtdMeses = DateUtil.diferencaMeses(dataVencimentoBase, parc.getDataVencimento());
			System.out.println("Meses: " + qtdMeses);
			if(qtdMeses < 0){
				qtdMeses = 0;
			}
			
			dataVenc = DateUtil.getSQLDate(DateUtil.adicionaMeses(dataVencimentoPrimeiraParcela, qtdMeses));
			
			// The preferred day is capped at the month's last day, so day 31 in April gives 30
			// April.
			if(contrato.getDiaPreferencialVencimento() != null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dataVenc);
				Date ultimoDiaMes = DateUtil.getSQLDate(DateUtil.withLastDay(calendar));
				int ultimoDia = DateUtil.getDiaMes(ultimoDiaMes);
				int diaPreferencial  = contrato.getDiaPreferencialVencimento();
				if(diaPreferencial > ultimoDia){
					diaPreferencial = ultimoDia;
				}
				dataVenc = DateUtil.getSQLDate((java.util.Date) DateUtil.setDiaMes(dataVenc, diaPreferencial));
			}
			
			Date dataVencimentoParcela = dataVenc;
			// VENCIMENTO_UTIL goes through getProximoDiaUtilFeriado, and DIA_FIXO sets the day
			// already computed. Every other type, including an unset one, goes through
			// getDiaUtilAnteriorFeriado.
			if("VENCIMENTO_UTIL".equals(cf.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimentoParcela = TransacaoManagerImpl.getProximoDiaUtilFeriado(dataVencimentoParcela, this, usuario);
			}else if("DIA_FIXO".equals(cf.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimentoParcela = DateUtil.getSQLDate((java.util.Date) DateUtil.setDiaMes(dataVenc, DateUtil.dayOfMonth(dataVencimentoParcela)));
			}else{
				dataVencimentoParcela = TransacaoManagerImpl.getDiaUtilAnteriorFeriado(dataVencimentoParcela, this, usuario);
			}
			
			// This applies when the helper moved the date into another month, a preferred day
			// exists and tratarSequenciaMesParcelamentoPlanoPagamento is 1. The date is then
			// rebuilt from the preferred day and passed to the helper not used above:
			// getDiaUtilAnteriorFeriado for VENCIMENTO_UTIL, getProximoDiaUtilFeriado for
			// VENCIMENTO_UTIL_ANT. Other types take the rebuilt date as is.
			if(
					DateUtil.getMesCalendario(dataVencimentoParcela) != DateUtil.getMesCalendario(dataVenc) &&
					contrato.getDiaPreferencialVencimento() != null &&
					Validate.eq(cf.getTratarSequenciaMesParcelamentoPlanoPagamento(), 1) 
			){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dataVenc);
				Date ultimoDiaMes = DateUtil.getSQLDate(DateUtil.withLastDay(calendar));
				int ultimoDia = DateUtil.getDiaMes(ultimoDiaMes);
				Integer diaPreferencial  = contrato.getDiaPreferencialVencimento();
				if(diaPreferencial > ultimoDia){
					diaPreferencial = ultimoDia;
				}
				Date dtAjuste = DateUtil.getSQLDate((java.util.Date) DateUtil.setDiaMes(dataVenc, diaPreferencial));
				
				if("VENCIMENTO_UTIL".equals(cf.getTipoVencimentoPlanoPagamentoParcela())){
					dtAjuste = TransacaoManagerImpl.getDiaUtilAnteriorFeriado(dtAjuste, this, usuario);
				}
				if("VENCIMENTO_UTIL_ANT".equals(cf.getTipoVencimentoPlanoPagamentoParcela())){
					dtAjuste = TransacaoManagerImpl.getProximoDiaUtilFeriado(dtAjuste, this, usuario);
				}
				dataVencimentoParcela =  dtAjuste;
			}
			
			// No parcela may fall before the first parcela's new date; an earlier result is raised
			// to it.
			if(DateUtil.compareOnlyDates(dataVencimentoParcela, dataVencimentoPrimeiraParcela) < 0){
				dataVencimentoParcela = dataVencimentoPrimeiraParcela;
			}
			
			parc.setDataVencimento(dataVencimentoParcela);
			// Competência follows the new due date unless the contract keeps the plan's
			// competência.
			if (!Validate.eq(contrato.get_manterDataCompetenciaParcelamento(), 1)) {
				parc.setDataCompetencia(dataVencimentoParcela);
			}
			System.out.println("Novo vencimento: " + dataVencimentoParcela);
		}
		
		for(IPlanoParcela i : parcelas){
			ContratoParcela c = (ContratoParcela)i;
			System.out.println("num: " + c.getParcela() + 
									" isprimeira: " + c.isPrimeiraParcela() + 
									" venc; " + c.getDataVencimento() +
									" comp: " + c.getDataCompetencia());	
		}

		
		return parcelas;
	}

	/**
	 * Batch that fills valor_convenios and valor_descontos on the parcelas of non-cancelled
	 * contracts. It selects contracts that have convênios, descontos or a descontoConcedido while
	 * a parcela still lacks the matching total. Each contract is handled in its own transaction,
	 * so a failure stops the batch and rethrows, while contracts already processed stay committed.
	 * All parcelas of a selected contract are recomputed, not only those with null totals.
	 */
	public void doCalcularDeducoesParcelasContratosExistentes() throws GenericException, RemoteException {
		
		Timestamp ti = DateUtil.getTimestamp();
		
		System.out.println("ContratoManagerImpl.doCalcularDeducoesParcelasContratosExistentes()");
		
		String where = ""
			+ "con.status <> 'CANCELADO' "
			+ "\tand ( "
			+ "\t\t( "
			+ "\t\t\tcon.id_contrato in ( "
			+ "\t\t\t\tselect x.id_contrato from tb_contrato_convenio x where x.id_contrato = con.id_contrato "
			+ "\t\t\t) "
			+ "\t\t\tand con.id_contrato in ( "
			+ "\t\t\t\tselect "
			+ "\t\t\t\t\tcp.id_contrato "
			+ "\t\t\t\tfrom "
			+ "\t\t\t\t\ttb_contrato_parcela cp  "
			+ "\t\t\t\twhere  "
			+ "\t\t\t\t\tcp.id_contrato = con.id_contrato "
			+ "\t\t\t\t\tand cp.valor_convenios is null "
			+ "\t\t\t) "
			+ "\t\t) "
			+ "\t\tor  "
			+ "\t\t( "
			+ "\t\t\tcon.id_contrato in ( "
			+ "\t\t\t\tselect x.id_contrato from tb_contrato_desconto x where x.id_contrato = con.id_contrato "
			+ "\t\t\t) "
			+ "\t\t\tand con.id_contrato in( "
			+ "\t\t\t\tselect "
			+ "\t\t\t\t\tcp.id_contrato "
			+ "\t\t\t\tfrom "
			+ "\t\t\t\t\ttb_contrato_parcela cp  "
			+ "\t\t\t\twhere  "
			+ "\t\t\t\t\tcp.id_contrato = con.id_contrato "
			+ "\t\t\t\t\tand cp.valor_descontos is null "
			+ "\t\t\t) "
			+ "\t\t) "
			+ "\t\tor "
			+ "\t\t( "
			+ "\t\t\tcoalesce(con.desconto_concedido, 0) > 0 "
			+ "\t\t\tand con.id_contrato in ( "
			+ "\t\t\t\tselect "
			+ "\t\t\t\t\tcp.id_contrato "
			+ "\t\t\t\tfrom "
			+ "\t\t\t\t\ttb_contrato_parcela cp  "
			+ "\t\t\t\twhere  "
			+ "\t\t\t\t\tcp.id_contrato = con.id_contrato "
			+ "\t\t\t\t\tand cp.valor_convenios is null "
			+ "\t\t\t) "
			+ "\t\t) "
			+ "\t)";
		
		Contrato c = new Contrato();
		
		// No usuario is passed to the finder; the where clause alone selects the contracts, in id
		// order.
		ArrayList<Contrato> contratos = findByOthersFields(c, null, where, "con.id_contrato asc ", null);
		System.out.println("=== Numero de contratos para calcular as deducoes: " + contratos.size());
		
		for (Contrato contrato : contratos) {
			// Deductors come back in a fixed order. First comes the contract's table-price
			// percentage, typed DESCONTO only when the config uses DESCONTO and the plan has
			// utilizar_desconto_maximo_tabela_preco = 1, and CONVENIO otherwise. Contract
			// convênios follow, then contract descontos, with PERCENTUAL rows before VALOR within
			// each. Rows with null valor are dropped, while a zero descontoConcedido still yields
			// a 0 row.
			String query = "select "
					+ "\tt.id_contrato, "
					+ "\tt.valor, "
					+ "\tt.tipo_calculo, "
					+ "\tt.tipo from ( "
					+ "\tselect "
					+ "\t\t0 as ordem, "
					+ "\t\tc.id_contrato, "
					+ "\t\tcoalesce(c.desconto_concedido,0) as valor, "
					+ "\t\t'PERCENTUAL' tipo_calculo, "
					+ "\t\tIF(cf.tipo_desconto_tabela_preco = 'DESCONTO' AND pp.utilizar_desconto_maximo_tabela_preco = 1, 'DESCONTO' , 'CONVENIO' ) AS tipo "
					+ "\tfrom "
					+ "\t\ttb_contrato c "
					+ "\t\tJOIN tb_config_financeiro cf ON cf.id_org = c.id_org "
					+ "\t\tJOIN tb_plano_pagamento pp ON pp.id_plano_pagamento = c.id_plano_pagamento "
					+ "\twhere "
					+ "\t\tc.id_contrato = '" + contrato.getIdContrato() + "' "
					+ "\tunion "
					+ "\tselect "
					+ "\t\t1 as ordem, "
					+ "\t\tc.id_contrato, "
					+ "\t\tcc.valor as valor, "
					+ "\t\tcc.tipo as tipo_calculo, "
					+ "\t\t'CONVENIO' as tipo "
					+ "\tfrom "
					+ "\t\ttb_contrato_convenio cc "
					+ "\t\t\tjoin tb_contrato c on c.id_contrato = cc.id_contrato "
					+ "\twhere "
					+ "\t\tc.id_contrato = '" + contrato.getIdContrato() + "' "
					+ "\tunion "
					+ "\tselect "
					+ "\t\t2 as ordem, "
					+ "\t\tc.id_contrato, "
					+ "\t\tcc.valor as valor, "
					+ "\t\tcc.tipo as tipo_calculo, "
					+ "\t\t'DESCONTO' as tipo "
					+ "\tfrom "
					+ "\t\ttb_contrato_desconto cc "
					+ "\t\t\tjoin tb_contrato c on c.id_contrato = cc.id_contrato "
					+ "\twhere "
					+ "\t\tc.id_contrato = '" + contrato.getIdContrato() + "' "
					+ ") t where "
					+ "t.valor is not null "
					+ "order by "
					+ "\tt.ordem asc, field(t.tipo_calculo, 'PERCENTUAL', 'VALOR') ";

			// searchByQuery maps each row onto a ContratoParcelaDedutorRest, again without a
			// usuario.
			ArrayList<ContratoParcelaDedutorRest> dedutores = searchByQuery(query, ContratoParcelaDedutorRest.class, null);
			
			Transaction trxx = DataModulo.newTransaction();
			try {
				trxx.startTransaction();
				ContratoParcela cp = new ContratoParcela();
				cp.setIdContrato(contrato.getIdContrato());
				ArrayList<ContratoParcela> parcelas = findByOthersFields(cp, trxx, null, null, "cp.data_vencimento asc", null);
				
				// Convênios are applied first, each on what remains, and then descontos on what
				// the convênios left. A parcela of 1000 with a 10% convênio loses 100, and a VALOR
				// convênio of 50 takes 900 to 850. A 5% desconto then takes 42.5, giving
				// valorConvenios 150 and valorDescontos 42.5.
				for(ContratoParcela parcela : parcelas){
					Double valorParcela = parcela.getValor();
					Double valorConvenios = 0D;
					Double valorDescontos = 0D;
					
					for(ContratoParcelaDedutorRest cv : dedutores){
						// A parcela with aplicarConvenios 0 skips every convênio deductor; a null
						// flag does not skip.
						if("CONVENIO".equals(cv.getTipo()) && parcela.getAplicarConvenios() != null && parcela.getAplicarConvenios() == 0){
							continue;
						}
						
						if("CONVENIO".equals(cv.getTipo())){
							// Once nothing remains, the remaining deductors of the same kind are
							// ignored.
							if(valorParcela <= 0){
								break;
							}
							Double valorDeducao = 0D;
							if("PERCENTUAL".equals(cv.getTipoCalculo())){
								valorDeducao = FinanceiroUtil.divide(cv.getValor(), 100D, 8);
								valorDeducao = FinanceiroUtil.multiplica(valorParcela, valorDeducao, 8);
							}else{
								// A VALOR deduction takes the whole remaining value when it is at
								// least that large. Otherwise it is computed as remaining minus
								// (remaining minus value, rounded to 2 places), which comes to the
								// configured value.
								if(cv.getValor() >= valorParcela){
									valorDeducao = valorParcela;
								}else{
									valorDeducao = FinanceiroUtil.subtrai(valorParcela, FinanceiroUtil.subtrai(valorParcela, cv.getValor(), 2), 8);
								}
							}
							valorConvenios = FinanceiroUtil.soma(valorConvenios, valorDeducao, 8);
							valorParcela = FinanceiroUtil.subtrai(valorParcela, valorDeducao, 8);
						}
					}
					
					System.out.println("valor: " +valorParcela + " valor Convenios: " + valorConvenios );
					parcela.setValorConvenios(valorConvenios);
					
					// The desconto pass starts from what the convênio pass left, not from the
					// original value.
					for(ContratoParcelaDedutorRest cv : dedutores){
						if("DESCONTO".equals(cv.getTipo()) && parcela.getAplicarDescontos() != null && parcela.getAplicarDescontos() == 0){
							continue;
						}
						if("DESCONTO".equals(cv.getTipo())){
							if(valorParcela <= 0){
								break;
							}

							Double valorDeducao = 0D;
							if("PERCENTUAL".equals(cv.getTipoCalculo())){
								valorDeducao = FinanceiroUtil.divide(cv.getValor(), 100D, 8);
								valorDeducao = FinanceiroUtil.multiplica(valorParcela, valorDeducao, 8);
							}else{
								if(cv.getValor() >= valorParcela){
									valorDeducao = valorParcela;
								}else{
									valorDeducao = FinanceiroUtil.subtrai(valorParcela, FinanceiroUtil.subtrai(valorParcela, cv.getValor(), 2), 8);
								}
							}
							valorDescontos = FinanceiroUtil.soma(valorDescontos, valorDeducao, 8);
							valorParcela = FinanceiroUtil.subtrai(valorParcela, valorDeducao, 8);
						}
					}
					
					System.out.println("valor: " + valorParcela + " valor Descontos: "  + valorDescontos );
					parcela.setValorDescontos(valorDescontos);
				}
				
				
				// Both totals are written with a direct update per parcela, and a null total is
				// written as SQL null.
				for(ContratoParcela parcela : parcelas){
					trxx.execute("update " +
							"\ttb_contrato_parcela cp set " +
							"\tcp.valor_convenios = " + (parcela.getValorConvenios() == null ? "null" : parcela.getValorConvenios())  + ", " +
							"\tcp.valor_descontos = " + (parcela.getValorDescontos() == null ? "null" : parcela.getValorDescontos()) +
							" where " +
							"\tcp.id_contrato_parcela = " + parcela.getIdContratoParcela());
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

		
		System.out.println("INICIOU EM : " + ti);
		System.out.println("TERMINOU EM : " + DateUtil.getTimestamp());
		System.out.println("aqui..");
	}

	
	/**
	 * Sets each parcela's due date to diaPreferencial within its own month, so 31 becomes 28 or 29
	 * in February while March keeps 31. The first element is left alone when the plan allows an
	 * informed first date. Competência follows unless manterDataCompetenciaParcelamento is 1. The
	 * list is changed in place and returned, and a null diaPreferencial cannot be unboxed.
	 */
	protected ArrayList<ContratoParcela> aplicarDiasPreferenciaisSobreParcelas(ArrayList<ContratoParcela> parcelas, PlanoPagamento plano, Integer diaPreferencial, ConfiguracaoFinanceiro config, Usuario usuario) throws RemoteException, GenericException{
		int i = 0;
		boolean isNaoModificarPrimeiraParcela = Validate.eq(plano.getPermitirInformarDataPrimeiraParcela(), 1 );
		for(ContratoParcela parcela : parcelas) {
			System.out.println("vencimento: " + parcela.getDataVencimento());
			if(isNaoModificarPrimeiraParcela && i == 0){
				i++;
				continue;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parcela.getDataVencimento());
			Date ultimoDiaMes = DateUtil.getSQLDate(DateUtil.withLastDay(calendar));
			int ultimoDia = DateUtil.getDiaMes(ultimoDiaMes);
			// limita ao último dia do mês sem alterar o dia preferencial das demais parcelas
			int dia = diaPreferencial;
			if(dia > ultimoDia){
				dia = ultimoDia;
			}
			Date dtAjuste = DateUtil.getSQLDate((java.util.Date) DateUtil.setDiaMes(parcela.getDataVencimento(), dia));
			
			parcela.setDataVencimento(dtAjuste);
			if (!Validate.eq(plano.getManterDataCompetenciaParcelamento(), 1)) {
				parcela.setDataCompetencia(dtAjuste);
			}
		i++;
		}
		
		// The rest only prints the resulting parcelas to standard output.
		System.out.println("ContratoManagerImpl.aplicarDiasPreferenciaisSobreParcelas()");
		
		for(IPlanoParcela cc : parcelas){
			ContratoParcela c = (ContratoParcela)cc;
			System.out.println("num: " + c.getParcela() + 
									" isprimeira: " + c.isPrimeiraParcela() + 
									" venc; " + c.getDataVencimento() +
									" comp: " + c.getDataCompetencia());	
		}
		
		return parcelas;
	}
	
	
	/**
	 * Variant of calcularVencimentosUteisParcelas that also renumbers. Parcelas are grouped by
	 * grupo before any date changes, then shifted and passed through the business-day helpers the
	 * same way. Each group is then sorted by due date and renumbered as "i/size". A parcela with a
	 * null grupo makes groupingBy throw.
	 */
	protected ArrayList<ContratoParcela> calcularVencimentosUteisParcelasDeprecated(ArrayList<ContratoParcela> parcelas, PlanoPagamento plano, ConfiguracaoFinanceiro config, Usuario usuario) throws RemoteException, GenericException {
		Map<String, List<ContratoParcela>> gruposDeParcelas = parcelas.stream()
		        .collect(Collectors.groupingBy(ContratoParcela::getGrupo));
		
		// Same month shift as in calcularVencimentosUteisParcelas.
		if(Validate.eq(plano.getAjusteDatasParcelasDinamica(), 1)){
			
			Date dataAtual = DateUtil.getSQLDate();
			
			int meses = 0;
			
			for(ContratoParcela parcela : parcelas){
				if(DateUtil.compareOnlyDates(parcela.getDataVencimento(), dataAtual) >= 0){
					continue;
				}
				Date novoVencimento = DateUtil.getSQLDate();
				novoVencimento = DateUtil.getSQLDate((java.util.Date) DateUtil.setDiaMes(novoVencimento, DateUtil.getDiaMes(parcela.getDataVencimento())));
				if(DateUtil.compareOnlyDates(novoVencimento, dataAtual) < 0 ){
					novoVencimento = DateUtil.getSQLDate();
				} 
				meses = DateUtil.diferencaMeses(parcela.getDataVencimento(), novoVencimento);
				break;
			}
		
			for(ContratoParcela parcela : parcelas){
				Date vencimento = parcela.getDataVencimento();
				vencimento = DateUtil.adicionaMeses(vencimento, meses);
				parcela.setDataVencimento(vencimento);
			}
			
			for(IPlanoParcela i : parcelas){
				ContratoParcela c = (ContratoParcela)i;
				System.out.println("num: " + c.getParcela() + 
										" isprimeira: " + c.isPrimeiraParcela() + 
										" venc; " + c.getDataVencimento() +
										" comp: " + c.getDataCompetencia() + " valor: " + c.getValor() + " grupo: " + c.getGrupo());	
			}
			
			System.out.println("aqui");
		}
		
		for(ContratoParcela parcela : parcelas){
			Date dataVencimento = parcela.getDataVencimento();
			if("DIA_UTIL".equals(config.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimento = TransacaoManagerImpl.getContaDiaUtil(dataVencimento, this, usuario, false);
			}
			if("VENCIMENTO_UTIL".equals(config.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimento = TransacaoManagerImpl.getProximoDiaUtilFeriado(dataVencimento, this, usuario);
			}
			if("VENCIMENTO_UTIL_ANT".equals(config.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimento = TransacaoManagerImpl.getDiaUtilAnteriorFeriado(dataVencimento, this, usuario);
			}
			System.out.println("data ajustada: " + dataVencimento);
			parcela.setDataVencimento(dataVencimento);
			if (!Validate.eq(plano.getManterDataCompetenciaParcelamento(), 1)) {
				parcela.setDataCompetencia(dataVencimento);
			}
		}
		
		// The groups hold the same objects as the list, so they are sorted on the dates already
		// shifted and adjusted above.
		for (Map.Entry<String, List<ContratoParcela>> entry : gruposDeParcelas.entrySet()) {
			// entry.getValue() retorna a lista de parcelas associadas ao grupo
			List<ContratoParcela> parcelasDoGrupo = entry.getValue();


			// ordenar as parcelas por data de vencimento e renumerar
			parcelasDoGrupo = Sorter.sortBy2("dataVencimento", (ArrayList<ContratoParcela>) parcelasDoGrupo, true);
			
			// A group of three parcelas becomes "1/3", "2/3", "3/3" in due-date order, whatever
			// numbers they had before.
			int i = 1;
			int size = parcelasDoGrupo.size();
			for(ContratoParcela parcela : parcelasDoGrupo){
				parcela.setParcela(i+"/"+size);
				i++;
			}
		}
		
		System.out.println("ContratoManagerImpl.calcularVencimentosUteisParcelas() - depois");
		
		for(IPlanoParcela i : parcelas){
			ContratoParcela c = (ContratoParcela)i;
			System.out.println("num: " + c.getParcela() + 
									" isprimeira: " + c.isPrimeiraParcela() + 
									" venc; " + c.getDataVencimento() +
									" comp: " + c.getDataCompetencia());	
		}
		
		return parcelas;
	}
	
	/**
	 * Adjusts due dates in place and returns the same list. With ajusteDatasParcelasDinamica = 1,
	 * the whole series is first shifted by a month count derived from the first past-due parcela.
	 * Every date is then passed through the configured business-day helper, and competência
	 * follows unless the plan keeps it.
	 */
	protected ArrayList<ContratoParcela> calcularVencimentosUteisParcelas(ArrayList<ContratoParcela> parcelas, PlanoPagamento plano, ConfiguracaoFinanceiro config, Usuario usuario) throws RemoteException, GenericException {
		
		if(Validate.eq(plano.getAjusteDatasParcelasDinamica(), 1)){
			
			Date dataAtual = DateUtil.getSQLDate();
			
			int meses = 0;
			
			// Only the first parcela in list order with a due date before today sets the shift;
			// with none, meses stays 0 and nothing moves. The target is that parcela's day in the
			// current month, or today when that day has passed. For a first past parcela on 10
			// March with today 20 May, the target is 20 May, and meses is what diferencaMeses
			// gives from 10 March to 20 May.
			for(ContratoParcela parcela : parcelas){
				if(DateUtil.compareOnlyDates(parcela.getDataVencimento(), dataAtual) >= 0){
					continue;
				}
				Date novoVencimento = DateUtil.getSQLDate();
				novoVencimento = DateUtil.getSQLDate((java.util.Date) DateUtil.setDiaMes(novoVencimento, DateUtil.getDiaMes(parcela.getDataVencimento())));
				if(DateUtil.compareOnlyDates(novoVencimento, dataAtual) < 0 ){
					novoVencimento = DateUtil.getSQLDate();
				} 
				meses = DateUtil.diferencaMeses(parcela.getDataVencimento(), novoVencimento);
				break;
			}
		
			// Every parcela moves by the same meses, including those not yet due.
			for(ContratoParcela parcela : parcelas){
				Date vencimento = parcela.getDataVencimento();
				vencimento = DateUtil.adicionaMeses(vencimento, meses);
				parcela.setDataVencimento(vencimento);
			}
			
			for(IPlanoParcela i : parcelas){
				ContratoParcela c = (ContratoParcela)i;
				System.out.println("num: " + c.getParcela() + 
										" isprimeira: " + c.isPrimeiraParcela() + 
										" venc; " + c.getDataVencimento() +
										" comp: " + c.getDataCompetencia() + " valor: " + c.getValor() + " grupo: " + c.getGrupo());	
			}
			
			System.out.println("aqui");
		}
		
		// DIA_UTIL goes through getContaDiaUtil, VENCIMENTO_UTIL through getProximoDiaUtilFeriado
		// and VENCIMENTO_UTIL_ANT through getDiaUtilAnteriorFeriado. Any other type keeps the
		// date.
		for(ContratoParcela parcela : parcelas){
			Date dataVencimento = parcela.getDataVencimento();
			if("DIA_UTIL".equals(config.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimento = TransacaoManagerImpl.getContaDiaUtil(dataVencimento, this, usuario, false);
			}
			if("VENCIMENTO_UTIL".equals(config.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimento = TransacaoManagerImpl.getProximoDiaUtilFeriado(dataVencimento, this, usuario);
			}
			if("VENCIMENTO_UTIL_ANT".equals(config.getTipoVencimentoPlanoPagamentoParcela())){
				dataVencimento = TransacaoManagerImpl.getDiaUtilAnteriorFeriado(dataVencimento, this, usuario);
			}
			System.out.println("data ajustada: " + dataVencimento);
			parcela.setDataVencimento(dataVencimento);
			if (!Validate.eq(plano.getManterDataCompetenciaParcelamento(), 1)) {
				parcela.setDataCompetencia(dataVencimento);
			}
		}
		
		return parcelas;
	}
	
	/**
	 * Instantiates the plan's classeFormula by reflection through its no-argument constructor. A
	 * null or unknown class name, or a class that is not an IFormulaPlanoPagamento, ends as a
	 * GenericException.
	 */
	protected IFormulaPlanoPagamento getFormulaInstance(PlanoPagamento plano) throws GenericException{
		String classeFormula = plano.getClasseFormula();
		
		try{
			return (IFormulaPlanoPagamento)Class.forName(classeFormula).newInstance();
		}catch(Exception e){
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Clears processando from 1 to 0 for the given contract ids in one owned transaction; rows
	 * already at 0 are untouched. An empty id list or a user without id does nothing.
	 */
	@Override
	public void ajustarFlagProcessando(List<Integer> idsContratos, Usuario usuario) throws GenericException, RemoteException {
		
		if(Validate.isEmpty(idsContratos) || usuario == null || usuario.getIdUsuario() == null) {
			return;
		}
		
		Transaction trxx  = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			// The ids are joined with StringUtil.commafyIntegers to form the IN list.
			trxx.execute("update tb_contrato c set c.processando = 0 where c.processando = 1 and c.id_contrato in (" + StringUtil.commafyIntegers(idsContratos) + ")");
			trxx.commitTransaction();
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
	 * Queues a SchedulableOrdemVendaDynamics job for the contract at NORMAL priority through
	 * FilaProcessamentoManager. This happens only when a ConfiguracaoDynamics with both flags at 1
	 * is found. A missing contract, contract id or user, a missing configuration, or any error
	 * while looking it up returns quietly without queuing. Errors while queuing roll back and are
	 * rethrown.
	 */
	@Override
	public void agendarProcessamentoContratoOrdemVendaDynamics(Contrato contrato, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		
		if(   contrato == null 
			|| contrato.getIdContrato() == null
			|| usuario == null){
			return;
		}
		
		try {
			ConfiguracaoDynamics configDynamics = new ConfiguracaoDynamics();
			configDynamics.setHabilitarIntegracaoDynamics(1);
			configDynamics.setHabilitarProcessoAutomaticoOrdemVenda(1);
			// The two flags set to 1 are the search criteria, so a null result means no
			// configuration with both enabled was found.
			configDynamics = findByPrimaryKey(configDynamics, usuario);		
			
			if(  configDynamics == null){
				return ;
			}
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		boolean closeConnection = false;
		if(trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();
			
			FilaProcessamentoManager manager = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
			
			SchedulableOrdemVendaDynamics sched = new SchedulableOrdemVendaDynamics();
			sched.setIdContrato(contrato.getIdContrato());
			// sched.getJobTipoReferencia() is passed as the job's type reference. The job goes
			// through trxx, so it joins the caller's transaction when one is given.
			manager.agendarProcessamento(sched, sched.getJobTipoReferencia(), FilaProcessamentoPriority.NORMAL, trxx, true, usuario);
			
			if(closeConnection){
				trxx.commitTransaction();
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				trxx.rollbackTransaction();
			}catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try{
				if(closeConnection){
					trxx.closeConnection();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
}
