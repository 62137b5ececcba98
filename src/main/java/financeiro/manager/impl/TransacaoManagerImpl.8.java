package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.ModoCalculoPercentualResponsavelFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.ConvenioPagador;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PagadorItensTransacao4;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Splits transaction items and agreements between the main payer and its financial responsibles.
 * Several methods here change the item and agreement objects they are given, so callers see the
 * reduced values afterwards.
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager{

  /**
   * Returns one entry per responsible who applies, plus the main payer whenever the responsibles
   * do not cover the whole item total. The order of responsaveisFinanceiros matters when
   * percentages are taken from the remainder.
   */
  public ArrayList<PagadorItensTransacao4> calculaRateioPagadores5(IPagador pagador, ArrayList<IPagadorItem> responsaveisFinanceiros, ArrayList<ITransacaoItem> itens,ArrayList<IConvenioTransacao> convenios,
      ConfiguracaoFinanceiro config) throws GenericException, RemoteException{
    ArrayList<PagadorItensTransacao4> pagadores = new ArrayList<PagadorItensTransacao4>();
    PagadorItensTransacao4 pag = new PagadorItensTransacao4();
    pag.setIdPagador(pagador.idPagador());
    pag.setTipoPagador(pagador.tipoPagador());
    pag.setNome(pagador.nome());
    pag.setTipoCalculoPagador(ResponsavelFinanceiro.PERCENTUAL);
    pag.setValor(100d);
    pag.setDescricao(pagador.descricao());
    pag.setTipoReferencia(pagador.tipoReferencia());
    pag.setIdReferencia(pagador.idReferencia());
    pag.setIdUnidadeFisica(pagador.idUnidadeFisica());
    Double valorTotalItens = 0.0;
     Double valorAplicado = 0.0;
    for (ITransacaoItem i : itens) {
      valorTotalItens = FinanceiroUtil.soma(i.valor(), valorTotalItens, 2);
    }
    System.out.println("Valor total itens: "+valorTotalItens);
    // A responsible with a null dataValidade is never added. A responsible applies once any
    // installment of any item falls due on or before that date.
    if(responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0){
     
      for (IPagadorItem iPagador : responsaveisFinanceiros) {
        boolean addResponsavel = false;
        //data de validade do responsável
        if(iPagador.dataValidade() != null){
          for (ITransacaoItem item : itens) {
            if(item.getTransacoes() != null){
              for (Transacao transacao : item.getTransacoes()) {
                if(transacao.getDataVencimento() != null &&
                    DateUtil.compareOnlyDates(iPagador.dataValidade(),transacao.getDataVencimento()) >= 0){
                  addResponsavel = true;
                  break;
                }
              }
            }
          }
        }
      if(addResponsavel){
        if(ResponsavelFinanceiro.VALOR.equals(iPagador.tipoCalculoPagador())){
          valorAplicado = FinanceiroUtil.soma(iPagador.valorPagador(), valorAplicado, 8);
        }else{
          Double valor = FinanceiroUtil.divide(iPagador.valorPagador(), 100.0, 8);
          if(ModoCalculoPercentualResponsavelFinanceiro.SOBRE_VALOR_ORIGINAL.equals(config.getModoCalculoResponsavelFinanceiro())){
            valor = FinanceiroUtil.multiplica(valorTotalItens, valor, 8);
            valorAplicado = FinanceiroUtil.soma(valorAplicado, valor, 8);
          }else{
            valor = FinanceiroUtil.multiplica(FinanceiroUtil.subtrai(valorTotalItens, valorAplicado, 2), valor, 8);
            valorAplicado = FinanceiroUtil.soma(valorAplicado, valor, 8);
          }
        }
        PagadorItensTransacao4 pit = new PagadorItensTransacao4();
        pit.setIdPagador(iPagador.idPagador());
        pit.setTipoPagador(iPagador.tipoPagador());
        pit.setNome(iPagador.nome());
        pit.setTipoCalculoPagador(iPagador.tipoCalculoPagador());
        pit.setValor(iPagador.valorPagador());
        // In SOBRE_VALOR_SOBRA mode this call lowers the values in itens, so later responsibles
        // and the main payer see the reduced amounts.
        pit.setItensTransacao(calculaRateioServicosPagador5(pit, itens, pagador, config));
        // If any item has aplicaResponsaveis set to 1, the agreements are split with this
        // responsible. Otherwise it gets the same full list.
        boolean aplicaResponsavel = false;
        for (ITransacaoItem iTransacaoItem : itens) {
          if(Validate.eq(iTransacaoItem.aplicaResponsaveis(), 1)){
            aplicaResponsavel = true;
          }
        }
        if(aplicaResponsavel){
          pit.setConvenios(calculaRateioConveniosPagador(iPagador, convenios));
        }else{
          pit.setConvenios(convenios);
        }
        pit.setDescricao(pagador.descricao());
        pit.setTipoReferencia(pagador.tipoReferencia());
        pit.setIdReferencia(pagador.idReferencia());
        pit.setIdPagadorPrincipal(pagador.idPagador());
         pit.setDataValidade(iPagador.dataValidade());
        pit.setIdUnidadeFisica(pagador.idUnidadeFisica());
        
        pagadores.add(pit);
      }
      }
    }
    System.out.println("Valor total itens: "+valorTotalItens);
    System.out.println("Valor aplicado: "+valorAplicado);
    // When the responsibles cover exactly the total, the main payer gets no entry.
    if(valorAplicado.doubleValue() != valorTotalItens.doubleValue()){
      if(ModoCalculoPercentualResponsavelFinanceiro.SOBRE_VALOR_ORIGINAL.equals(config.getModoCalculoResponsavelFinanceiro())){
        // This ratio is the share already taken by responsibles, not the share left. Example:
        // total 1000, applied 300 gives 0.3, so an item of 600 becomes 600 - 180 = 420 for the
        // main payer.
        Double percentualRestante = FinanceiroUtil.divide(valorAplicado, valorTotalItens,8);
        for (ITransacaoItem i : itens) {
          Double valor = FinanceiroUtil.multiplica(i.valor(), percentualRestante,8);
          valor = (FinanceiroUtil.subtrai(i.valor(), valor, 2));
          i.setValor(valor);
          valorAplicado = FinanceiroUtil.soma(valorAplicado, valor, 8);
        }
      }else{
        // Here the items were already reduced by each responsible, so what is left is simply
        // added.
        for (ITransacaoItem i : itens) {
          valorAplicado = FinanceiroUtil.soma(valorAplicado, i.valor(), 8);
        }
      }
      System.out.println("valorAplicado: "+valorAplicado);
       pag.setItensTransacao(itens);//Caso os valores aplicados fiquem diferentes do total, o restante fica com o pagador principal
      pag.setConvenios(convenios);
      pagadores.add(pag);
    
      Double valorTotalAplicadoItens = 0.0;
      for (PagadorItensTransacao4 p : pagadores) {
        ArrayList<ITransacaoItem> itensTransacao = p.getItensTransacao();
        for (ITransacaoItem i : itensTransacao) {
          valorTotalAplicadoItens = FinanceiroUtil.soma(valorTotalAplicadoItens, i.valor(), 2);
        }
      }
      System.out.println("valorTotalAplicadoItens: "+valorTotalAplicadoItens);
      // Rounding gaps are corrected on the first item of the main payer. That item is the same
      // object as itens.get(0), so itens must not be empty when totals differ.
      if(valorTotalAplicadoItens.doubleValue() != valorAplicado.doubleValue()){
        Double diff = FinanceiroUtil.subtrai(valorTotalAplicadoItens, valorAplicado, 2);
        ITransacaoItem itemAjuste =  pag.getItensTransacao().get(0);
        Double valorAjuste = FinanceiroUtil.subtrai(itemAjuste.valor(), diff, 2);
        itemAjuste.setValor(valorAjuste);
      }
      
    }
    Double valorTotalAplicadoItens = 0.0;
    for (PagadorItensTransacao4 p : pagadores) {
      ArrayList<ITransacaoItem> itensTransacao = p.getItensTransacao();
      for (ITransacaoItem i : itensTransacao) {
        valorTotalAplicadoItens = FinanceiroUtil.soma(valorTotalAplicadoItens, i.valor(), 2);
      }
    }
    System.out.println("valorTotalAplicadoItens: "+valorTotalAplicadoItens);
    return pagadores;
  }

  /**
   * Builds one installment per input installment for the responsible, keeping the due date.
   * Installments with no split items still produce an empty transaction, so the two lists stay
   * aligned.
   */
  @Override
  public ArrayList<Transacao> calculaRateioParcelasPagador4(IPagadorItem responsavel,
      ArrayList<Transacao> parcelas, IPagador pagadorPrincipal) throws RemoteException, GenericException {
    ArrayList<Transacao> parcelasResponsavel = new ArrayList<Transacao>();
    Integer nrItensAplicaResponsaveis = null;
    double valorFixo = 0;
    for (Transacao transacao : parcelas) {
      Transacao transacaoResponsavel = new Transacao();
      transacaoResponsavel.setDataVencimento(transacao.getDataVencimento());
      ArrayList<TransacaoItem> itens = transacao.getItens();
      if(responsavel.tipoCalculoPagador() != null && responsavel.valorPagador() != null){
        for (TransacaoItem item : itens) {
          // The new item is marked aplicaResponsaveis 0 so it is not split again.
          if(item.aplicaResponsaveis() != null && item.aplicaResponsaveis() == 1){
          TransacaoItem ti = new TransacaoItem();
          ti.setCalculoFinal(0);
          ti.setCalculoInicial(0);
          ti.setCentrosCusto(item.getCentrosCusto());
          ti.setDescricao(item.descricao());
          ti.setIdConvenio(null);
          ti.setIdPlanoConta(item.idPlanoConta());
          ti.setOperacao(item.operacao());
          ti.setAplicaConvenio(item.aplicaConvenio());
          ti.setAplicaResponsaveis(0);
          ti.setIdReferencia(item.idReferencia());
          ti.setIdProjeto(item.getIdProjeto());
          ti.setTipo(item.tipoReferencia());
          ti.setTipoCobranca(item.getTipoCobranca());
          if(pagadorPrincipal != null){
            ti.setIdPagadorPrincipal(pagadorPrincipal.idPagador());
          }
          if(ResponsavelFinanceiro.PERCENTUAL.equals(responsavel.tipoCalculoPagador())){
            double valor = item.valor();
            valor = FinanceiroUtil.multiplica(valor, responsavel.valorPagador(), 4);
            valor = FinanceiroUtil.divide(valor, 100.0, 2);
            ti.setValor(valor);
          }else{
              // The item count is taken once from the first installment that reaches here and
              // reused for all installments. It is at least 1, because the current item is
              // flagged. Example: 90 over 3 flagged items is 30 each.
              if(nrItensAplicaResponsaveis == null){
                // The copy only widens the element type to what the counting method accepts.
                ArrayList<ITransacaoItem> itens2 = new ArrayList<ITransacaoItem>();
                itens2.addAll(itens);
                nrItensAplicaResponsaveis=getNumeroItensTransacaoAplicaResponsaveis4(itens2);
                valorFixo = FinanceiroUtil.divide(responsavel.valorPagador(), nrItensAplicaResponsaveis, 2);
              }
              ti.setValor(valorFixo);
          }
          // The original item keeps only what the responsible does not pay.
          item.setValor(FinanceiroUtil.subtrai(item.valor(), ti.getValor(),2));
          transacaoResponsavel.getItens().add(ti);
          }
        }
      }
      transacaoResponsavel.setIdAcordoFinanceiro(transacao.getIdAcordoFinanceiro());
      parcelasResponsavel.add(transacaoResponsavel);
    }
    return parcelasResponsavel;
  }
  
  /**
   * count is the position in itens, flagged or not. It decides where the rounding remainder of a
   * fixed value goes.
   */
  public ArrayList<ITransacaoItem> calculaRateioServicosPagador5(IPagadorItem responsavel, ArrayList<ITransacaoItem> itens,IPagador pagadorPrincipal,ConfiguracaoFinanceiro config) throws RemoteException, GenericException {
    ArrayList<ITransacaoItem> itensResponsavel = new ArrayList<ITransacaoItem>();
    Integer nrItensAplicaResponsaveis = null;
    double valorFixo = 0;
    double ajusteValorFixo = 0;
    int count = 0;
    if(responsavel.tipoCalculoPagador() != null && responsavel.valorPagador() != null){
      for (ITransacaoItem item : itens) {
        if(item.aplicaResponsaveis() != null && item.aplicaResponsaveis() == 1){
        TransacaoItem ti = new TransacaoItem();
        ti.setCalculoFinal(0);
        ti.setCalculoInicial(0);
        ti.setCentrosCusto(item.getCentrosCusto());
        ti.setDescricao(item.descricao());
        ti.setIdConvenio(null);
        ti.setIdPlanoConta(item.idPlanoConta());
        ti.setOperacao(item.operacao());
        ti.setAplicaConvenio(item.aplicaConvenio());
        ti.setAplicaResponsaveis(0);
        ti.setIdReferencia(item.idReferencia());
        ti.setIdProjeto(item.getIdProjeto());
        ti.setTipo(item.tipoReferencia());
        ti.setTipoCobranca(item.getTipoCobranca());
        ti.setFormaPagamento(item.getFormaPagamento());
        if(item.getTransacoes() != null){
          for (Transacao t : item.getTransacoes()) {
            if(ti.getTransacoes() == null){
              ti.setTransacoes(new ArrayList<Transacao>());
            }
            // Each transaction is cloned so the responsible's item does not hold the same
            // Transacao objects as the original item.
            ti.getTransacoes().add(t.clone());
          }
        }
        ti.setFormaPagamento(item.getFormaPagamento());
        
        if(pagadorPrincipal != null){
          ti.setIdPagadorPrincipal(pagadorPrincipal.idPagador());
        }
        if(ResponsavelFinanceiro.PERCENTUAL.equals(responsavel.tipoCalculoPagador())){
          double valor = item.valor();
          valor = FinanceiroUtil.multiplica(valor, responsavel.valorPagador(), 4);
          valor = FinanceiroUtil.divide(valor, 100.0, 2);
          ti.setValor(valor);
        }else{
            if(nrItensAplicaResponsaveis == null){
              nrItensAplicaResponsaveis=getNumeroItensTransacaoAplicaResponsaveis4(itens);
              // Example: 100 over 3 items gives 33.33 each, with 0.01 left as ajusteValorFixo.
              valorFixo = FinanceiroUtil.divide(responsavel.valorPagador(), nrItensAplicaResponsaveis, 2);
              ajusteValorFixo = FinanceiroUtil.subtrai(responsavel.valorPagador(), FinanceiroUtil.multiplica(valorFixo, nrItensAplicaResponsaveis, 2), 2);
            }
          // The remainder is added only when the current item is the last one in itens.
          if(count+1 == itens.size()){
            valorFixo = FinanceiroUtil.soma(valorFixo, ajusteValorFixo, 2);
          }
            // The fixed value is charged per installment. The count comes from the item's
            // transactions, then from the payment method, and defaults to 1. Example: 33.33 over 3
            // installments is 99.99.
            int nrParcelas = 1;
            if(item.getTransacoes() != null){
              nrParcelas = item.getTransacoes().size();
            }else if(item.getFormaPagamento() != null && item.getFormaPagamento().getNumeroParcelas() != null){
              nrParcelas = item.getFormaPagamento().getNumeroParcelas();
            }
            double valorPagadorItem = FinanceiroUtil.multiplica(valorFixo, nrParcelas, 2);
            //o valor fixo do responsável não passa do valor do item
            if(item.valor() < valorPagadorItem){
              ti.setValor(item.valor());
            }else{
              ti.setValor(valorPagadorItem);
            }
        }
        // Only remainder mode reduces the source item here. The original-value mode adjusts items
        // afterwards in calculaRateioPagadores5.
        if(ModoCalculoPercentualResponsavelFinanceiro.SOBRE_VALOR_SOBRA.equals(config.getModoCalculoResponsavelFinanceiro())){
          item.setValor(FinanceiroUtil.subtrai(item.valor(), ti.getValor(),2));
        }
        itensResponsavel.add(ti);
        }
        count++;
      }
    }
    return itensResponsavel;
  }

  /**
   * Percentage agreements are shared as the same object. Value agreements get a new
   * ConvenioPagador for the responsible. Agreements of any other type are left out.
   */
  private ArrayList<IConvenioTransacao> calculaRateioConveniosPagador(IPagadorItem responsavel, ArrayList<IConvenioTransacao> convenios){
    ArrayList<IConvenioTransacao> conveniosPagador = new ArrayList<IConvenioTransacao>();
    for (IConvenioTransacao ct : convenios) {
      if(ct.naoAplicarResponsavel() != null && ct.naoAplicarResponsavel() == 1){
        //convênio não se aplica ao responsável
      }else if("PERCENTUAL".equals(ct.tipoConvenio())){
        conveniosPagador.add(ct);
      }else if("VALOR".equals(ct.tipoConvenio())){
        Double valorConvenio = 0d;
        ConvenioPagador cp =  new ConvenioPagador();
        cp.set_convenio(ct.descricaoConvenio());
        cp.set_idPlanoConta(ct.idPlanoConta());
        cp.set_perdeAposVencimento(ct.perdeAposVencimento());
        cp.setDataFim(ct.dataFim());
        cp.setDataInicio(ct.dataInicio());
        cp.setIdConvenio(ct.idConvenio());
        cp.setTipo(ct.tipoConvenio());
        cp.setOrdem(ct.ordemConvenio());
        cp.setStatus(ct.getStatus());
        if(ResponsavelFinanceiro.PERCENTUAL.equals(responsavel.tipoCalculoPagador())){
          // Example: a 40% responsible on an agreement of 50 gets 20, and the original agreement
          // drops to 30 for the main payer.
          valorConvenio = FinanceiroUtil.multiplica(responsavel.valorPagador(), ct.valorConvenio(), 4);
          valorConvenio = FinanceiroUtil.divide(valorConvenio, 100.0, 2);
          cp.setValor(valorConvenio);
          conveniosPagador.add(cp);
          ct.setValor(FinanceiroUtil.subtrai(ct.valorConvenio(), valorConvenio,2));
        }else if(ResponsavelFinanceiro.VALOR.equals(responsavel.tipoCalculoPagador())){
          // A fixed-value responsible gets the full agreement value, and the original agreement is
          // not reduced.
          valorConvenio = ct.valorConvenio();
          cp.setValor(valorConvenio);
          conveniosPagador.add(cp);
        }
      }
    }
    return conveniosPagador;
  }

  /**
   * Counts items with aplicaResponsaveis equal to 1. Returns 0 for an empty list.
   */
  private Integer getNumeroItensTransacaoAplicaResponsaveis4(ArrayList<ITransacaoItem> itens) {
    int nrItensAplicaResponsaveis  = 0;
    for (ITransacaoItem item : itens) {
      if(item.aplicaResponsaveis() != null && item.aplicaResponsaveis() == 1){
        nrItensAplicaResponsaveis++;
      }
    }
    return nrItensAplicaResponsaveis;
  }

  @Override
  public Transacao adicionarItensTransacao(Transacao transacao, ArrayList<ITransacaoItem> itensTransacaoNovos,
	    Usuario usuario, Transaction trx) throws GenericException, RemoteException {
	try {
	  Transacao ts = new Transacao();
	  ts.setIdTransacao( transacao.getIdTransacao() );
	  // The transaction is reloaded from storage, so any unsaved changes on the argument are
	  // ignored. Returns null if it is not found.
	  transacao = (Transacao) findByOnlyPrimaryKey(ts, trx, usuario);
	  if(transacao != null){
		TransacaoItem ti = new TransacaoItem();
		ti.setIdTransacao( transacao.getIdTransacao() );
		ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) super.findByOthersFields(ti, trx, usuario);
		TransacaoEncargo te = new TransacaoEncargo();
		te.setIdTransacao(transacao.getIdTransacao());
		ArrayList encargos = findByOthersFields(te, trx, usuario);
		TransacaoDesconto td = new TransacaoDesconto();
		td.setIdTransacao(transacao.getIdTransacao());
		ArrayList descontos = findByOthersFields(td, trx, usuario);
		TransacaoCentroCusto tcc = new TransacaoCentroCusto();
		tcc.set_idTransacao( transacao.getIdTransacao() );
		// Cost centre rows tied to agreement items are deleted. Only the remaining rows are used
		// as the template for new items.
		ArrayList<TransacaoCentroCusto> centrosConvenios = findByOthersFields(tcc, trx, usuario, " ti.id_convenio is not null ", null, null);
		deleteAll(centrosConvenios, usuario, trx);
		ArrayList<TransacaoCentroCusto> centros = (ArrayList<TransacaoCentroCusto>) findByOthersFields(tcc, trx, usuario, null, null , " tcc.id_centro_custo ", null);
		for (TransacaoCentroCusto cc : centros) {
		  // Clearing the ids makes the clones save as new rows. The percentage is recalculated for
		  // each new item.
		  cc.setIdTransacaoCentroCusto( null );
		  cc.setIdTransacaoItem( null );
		  cc.setPercentual( null );
		}
		for (ITransacaoItem i : itensTransacaoNovos) {
		  TransacaoItem novoItem = (TransacaoItem) i;
		  // Each new item gets its own clones so items do not share cost centre objects. rethrow$
		  // lets the lambda pass on the checked exception from clone.
		  novoItem.getCentrosCusto().addAll( centros.stream().map((TransacaoCentroCusto cc) -> {
					try {
						return (TransacaoCentroCusto) cc.clone();
					} catch (Throwable thrown) {
						throw rethrow$(thrown);
					}
			}).collect(Collectors.toList()) );
		  novoItem = calculaRateioPercentualCentroCusto(novoItem, false);
		  itens.add(novoItem);
		}
		// Encargos and descontos are recalculated over the old and new items together before
		// saving in the same trx.
		transacao = calculaTransacao4(transacao, itens, encargos, descontos, false);
		transacao = calculaCentrosCustoTransacao4(transacao.toArray()).get( 0 );
		salvarTransacao3(transacao, null, null, usuario, trx);
	  }
	  return transacao;
	}catch ( SQLException e) {
	  e.printStackTrace();
	  throw new GenericException(e);
	}
  }

  


}
