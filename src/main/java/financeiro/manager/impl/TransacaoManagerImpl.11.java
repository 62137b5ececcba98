package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Optional;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements
		TransacaoManager {
	
	
	public ArrayList<Transacao> calculaCentrosCustoTransacao4(ArrayList<Transacao> transacoes)
	{
		for (Transacao transacao : transacoes)
		{
			ArrayList<TransacaoItem> itens = transacao.getItens();
			for( TransacaoItem ti : itens )
			{
				if( ti.getValor()== null || ti.getCentrosCusto()==null )
					continue;
				
				ArrayList<ICentroCusto> ccs = ti.getCentrosCusto();
				double valor = 0.0;
				double total = 0.0;
				for( ICentroCusto icc : ccs )
				{
					// Centers with a stored value keep it and only add to the total. Centers with
					// neither value nor percentage are skipped.
					if( icc.percentual() == null || icc.valor()!=null )
					{
						if( icc.valor()!=null )
						{
							total = FinanceiroUtil.soma(icc.valor(), total, 2);
						}
						continue;
					}
					
					valor = FinanceiroUtil.multiplica(ti.getValor(), icc.percentual(), 4);
					valor = FinanceiroUtil.divide(valor, 100, 2);
					icc.setValor(valor);
					total = FinanceiroUtil.soma(valor, total, 2);
				}
				
				// Rounding remainder of the item. Example: valor 100.00 split into three 33.333%
				// centers gives 33.33 each, total 99.99, so 0.01 is left over and added to the
				// last center, which becomes 33.34.
				double sobra = FinanceiroUtil.subtrai(ti.getValor(), total, 2);
				
				if( ccs!=null && ccs.size()>0 )
				{
					ICentroCusto centro = (ICentroCusto) ccs.get(ccs.size()-1);
					centro.setValor( FinanceiroUtil.soma(centro.valor(), sobra, 2) );
				}
			}
		}
		return transacoes;
	}
	
	
	public TransacaoItem calculaCentrosCustoItem(TransacaoItem item)
	{
			if( item.getValor()== null || item.getCentrosCusto()==null )
				return item;
			
			ArrayList<ICentroCusto> ccs = item.getCentrosCusto();
			double valor = 0.0;
			double total = 0.0;
			for( ICentroCusto icc : ccs )
			{
				// Unlike calculaCentrosCustoTransacao4, a stored value of zero counts as unset
				// here, so that center is recomputed from its percentage instead of being kept.
				if( icc.percentual() == null || ( icc.valor()!=null && icc.valor().doubleValue()!=0 ) )
				{
					if( icc.valor()!=null )
					{
						total = FinanceiroUtil.soma(icc.valor(), total, 2);
					}
					continue;
				}
				
				valor = FinanceiroUtil.multiplica(item.getValor(), icc.percentual(), 4);
				valor = FinanceiroUtil.divide(valor, 100, 2);
				icc.setValor(valor);
				total = FinanceiroUtil.soma(valor, total, 2);
			}
			
			double sobra = FinanceiroUtil.subtrai(item.getValor(), total, 2);
			
			if( ccs!=null && ccs.size()>0 )
			{
				ICentroCusto centro = (ICentroCusto) ccs.get(ccs.size()-1);
				centro.setValor( FinanceiroUtil.soma(centro.valor(), sobra, 2) );
			}
		
		return item;
	}
	
	
	protected ArrayList<TransacaoItem> gerarConvenioItens (
			Transacao transacao,
			ArrayList<IConvenioTransacao> convenios,
			Date dataVencimentoTransacao,
			Usuario usuario
	) {
		// A null list yields an empty list, not null.
		if (convenios == null)
			return new ArrayList<TransacaoItem>();

		ArrayList<TransacaoItem> itens = new ArrayList<TransacaoItem>();

		for (IConvenioTransacao conm : convenios) {
			// Convenios flagged for reimbursement only produce items when the transaction itself
			// comes from a convenio reimbursement.
			if (!Transacao.REEMBOLSO_CONVENIO.equals(transacao.getOrigem())
					&& conm.getSobReembolsoConvenio() != null
					&& conm.getSobReembolsoConvenio() == 1) {
				continue;
			}

			TransacaoItem ti = new TransacaoItem();
			ti.setDescricao(conm.descricaoConvenio());

			// Only convenios with an id and ATIVO status produce an item; any other convenio is
			// dropped.
			if (conm.idConvenio() != null && "ATIVO".equals(conm.getStatus())) {
				ti.setIdConvenio(conm.idConvenio());
				ti.setIdConvenioPagador(conm.idConvenioPagador());
				ti.setTipoConvenio(conm.tipoConvenio());
				ti.setValorConvenio(conm.valorConvenio());
				System.out.println("conm.getOrdem() " + conm.ordemConvenio());
				ti.setOrdemConvenio(conm.ordemConvenio());
				ti.setPerdeAposVencimento(conm.perdeAposVencimento());
				ti.set_perdeAposVencimento(conm.perdeAposVencimento());
				ti.setIdPlanoConta(conm.idPlanoConta());
				ti.setValor(0.0);
				ti.setDataValidadeConvenio(null);
				ti.set_deduzirValorOriginal(conm.getDeduzirValorOriginal());
				ti.set_tipoFinanciamento(conm.getTipoFinanciamento());

				// The validity date stays null unless the limit is a day of the month with both a
				// day and a due type given.
				if (Convenio.DIA_MES.equals(conm.tipoLimiteValidade())
						&& conm.diaLimiteDesconto() != null
						&& conm.tipoVencimento() != null) {
					boolean isConsiderarSabado = (conm.getSabadoUtil() != null && conm
							.getSabadoUtil() == 1);
					ti.setDataValidadeConvenio(getDataValidadeConvenio(
							dataVencimentoTransacao,
							conm.diaLimiteDesconto(),
							conm.tipoVencimento(),
							isConsiderarSabado, usuario
					));
				}
				ti.setIdReferencia(conm.idConvenio());
				ti.setTipo("CONVENIO");

				itens.add(ti);
			}
		}

		return itens;
	}
	
	
	/**
	 * Data de vencimento da parcela gerada para o dia e o tipo de vencimento
	 * informados, no mes e ano de dataVencimento.
	 */
	public Date getDataValidadeConvenio( Date dataVencimento, Integer dia, String tipoVencimento, boolean isConsiderarSabado, Usuario usuario )
	{
		if( dataVencimento==null || dia==null || tipoVencimento==null || usuario==null )
			return null;
		
		// Calendar.MONTH is zero-based, hence the +1 below. A one-installment payment form in the
		// due date's month yields the date for that day and due type.
		Calendar c = Calendar.getInstance();
		c.setTime(dataVencimento);
		
		
		FormaPagamento fp = new FormaPagamento();
		fp.setDiaVencimento(dia);
		fp.setMesInicio(c.get(Calendar.MONTH)+1);
		fp.setNumeroParcelas(1);
		fp.setAnoInicio(c.get(Calendar.YEAR));
		fp.setTipoVencimento(tipoVencimento);
		fp.setConsiderarSabado(isConsiderarSabado);

		
		try {
			ArrayList<Transacao> trans = getVencimentosFormaPagamento4(fp, usuario);
			if( trans.size()>0 )
			{
				Transacao t = (Transacao) trans.get(0);
				return t.getDataVencimento();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// Null for any null argument, a failed lookup, or no installment generated.
		return null;
	}
	
	

	private ArrayList<TransacaoEncargo> gerarTransacaoEncargos( Transacao transacao, ArrayList<Encargo> encargos )
	{
		ArrayList<TransacaoEncargo> tEncargos = new ArrayList<TransacaoEncargo>();
		if( encargos == null )
			return tEncargos;
		
		for( Encargo encargo : encargos )
		{
			TransacaoEncargo te = new TransacaoEncargo();
			te.setIdTransacao( transacao.getIdTransacao() );
			te.setIdEncargo( encargo.getIdEncargo() );
			te.setDescricao( encargo.getDescricao() );
			te.setPeriodo( encargo.getPeriodo() );
			te.set_tipoCalculoEncargo( encargo.getTipoCalculo() );
			te.set_valorEncargo( encargo.getValor() );
			tEncargos.add( te );
		}
		return tEncargos;
	}

	
	
	
	public ArrayList<TransacaoDesconto> gerarTransacaoDescontos(
			Transacao transacao,
			ArrayList<Desconto> descontos,
			Usuario usuario
	) {
		ArrayList<TransacaoDesconto> transacaoDescontos = new ArrayList<TransacaoDesconto>();
		if (descontos == null) {
			return transacaoDescontos;
		}

		for (Desconto desconto : descontos) {

			// Dates are compared without time. The discount is dropped when the due date falls
			// outside its validity window. If any of the three dates is null, the discount always
			// applies.
			if (transacao.getDataVencimento() != null
					&& desconto.getDataValidadeInicio() != null
					&& desconto.getDataValidadeFim() != null) {
				if (DateUtil.compareOnlyDates(
						desconto.getDataValidadeInicio(),
						transacao.getDataVencimento()
				) > 0
						|| DateUtil.compareOnlyDates(
						desconto.getDataValidadeFim(),
						transacao.getDataVencimento()
				) < 0) {
					continue;
				}
			}

			TransacaoDesconto td = new TransacaoDesconto();
			td.setIdTransacao(transacao.getIdTransacao());
			td.setIdDesconto(desconto.getIdDesconto());
			td.setDescricao(desconto.getDescricao());
			td.set_descontoSobDesconto(desconto.getDescontoSob());
			td.set_tipoCalculoDesconto(desconto.getTipoCalculo());
			td.set_valorDesconto(desconto.getValor());
			td.set_ordem(desconto.getOrdem());
			// Only granted discounts copy their value into the percentage.
			if (desconto.isDescontoConcedido()) {
				td.setPercentual(desconto.getValor());
			}


			if (Desconto.DIA_MES.equals(desconto.getDataLimite())
					&& desconto.getDiaVencimento() != null) {

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(transacao.getDataVencimento());
				// Calendar is lenient by default, so a day past the month's end rolls over. Day 31
				// in April gives 1 May.
				calendar.set(Calendar.DAY_OF_MONTH, desconto.getDiaVencimento());

				Date dataValidade = DateUtil.getSQLDate(calendar.getTime());

				// If the business-day count throws, the plain calendar date is kept.
				if ("DIA_UTIL".equals(desconto.getTipoVencimento())) {
					try {
						boolean isConsiderar = (desconto
								.getConsiderarSabadosComoDiaUtil() != null && desconto
								.getConsiderarSabadosComoDiaUtil() == 1);

						dataValidade = getContaDiaUtil(
								dataValidade,
								this,
								usuario,
								isConsiderar
						);

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
				}
				// VENCIMENTO_UTIL moves to the next business day; VENCIMENTO_UTIL_ANT moves to the
				// previous one.
				if ("VENCIMENTO_UTIL".equals(desconto.getTipoVencimento())) {
					dataValidade = getProximoDiaUtilFeriado(dataValidade, this,
							usuario);
				} else if ("VENCIMENTO_UTIL_ANT".equals(desconto
						.getTipoVencimento())) {
					dataValidade = getDiaUtilAnteriorFeriado(dataValidade,
							this, usuario);
				}

				td.setDataLimiteDesconto(dataValidade);
			} else if (Desconto.VENCIMENTO_MES.equals(desconto.getDataLimite())) {
				td.setDataLimiteDesconto(transacao.getDataVencimento());
			}

			transacaoDescontos.add(td);
		}

		return transacaoDescontos;
	}

	
	
	public Transacao calculaTransacao4(Transacao transacao, ArrayList<TransacaoItem> itens, ArrayList<TransacaoEncargo> encargos, ArrayList<TransacaoDesconto> descontos, boolean possuiResponsavel ) throws GenericException, RemoteException
	{
		// Null lists are treated as empty, so the loops and the results below never see null.
		if( itens == null )
		{
			itens = new ArrayList<TransacaoItem>(0);
		}
		
		if( encargos == null )
		{
			encargos = new ArrayList<TransacaoEncargo>(0);
		}
		
		if( descontos == null )
		{
			descontos = new ArrayList<TransacaoDesconto>(0);
		}
		
		
		ArrayList<TransacaoItem> itensConvenio = new ArrayList<TransacaoItem>(0);
		Double valorOriginalTransacao = new Double(0.0);
		Double valorTransacao = new Double(0.0);
		Double valorReceita = 0.0;
		Double valorDespesa = 0.0;
		Double valorCreditado = 0.0;
		Double valorConvenios = 0.0;
		Double valorConveniosDeduzOriginal = 0.0;
		
		System.out.println("Transacao = "+DateUtil.getDataDDMMYYYY(transacao.getDataVencimento()));
		
		Integer idPlanoContaFinanciamento = null;
		
		// The first item with a plan account and aplicaConvenio 1 supplies the account copied onto
		// deducting convenio items.
		Optional<TransacaoItem> its = itens.stream().filter(it -> it.getIdPlanoConta() != null && Validate.eq(it.aplicaConvenio(), 1)).findFirst();
		if(its.isPresent()) {
			idPlanoContaFinanciamento = its.get().getIdPlanoConta();
		}
		
		for (TransacaoItem item : itens) 
		{
			// Convenio items skip the operation check and the receita/despesa totals. They only
			// feed valorConvenios and are passed on separately.
			if( item.getIdConvenio() != null )
			{				
				itensConvenio.add( item );
				valorConvenios = FinanceiroUtil.soma(valorConvenios , item.getValor(), 2);
				if( item.get_deduzirValorOriginal() != null && item.get_deduzirValorOriginal()==1 )
				{
					valorConveniosDeduzOriginal = FinanceiroUtil.soma(valorConveniosDeduzOriginal, item.getValor(), 2);
					
					if(idPlanoContaFinanciamento != null) {
						item.setIdPlanoConta(idPlanoContaFinanciamento);
					}
				}
				
				continue;
			}
			
			System.out.println("item.getOperacao() "+ item.getOperacao());
			
			// Every non-convenio item must carry an operation, even one with a null value. This
			// check runs before the null-value skip below.
			if (item.getOperacao() == null || item.getOperacao().isEmpty()) {
				throw new IllegalArgumentException(
						"O objeto TransacaoItem não possui uma operação. Use transacaoItem.setOperacao(PlanoConta.SOMA / PlanoConta.SUBTRAI) por exemplo."
				);
			}

			if (item.getValor() == null) {
				continue;
			}

			if (item.operacao() != null && "SOMA".equals(item.getOperacao())) {
				valorReceita = FinanceiroUtil.soma(valorReceita, item.getValor(), 2);
			}
			else if (item.operacao() != null && "SUBTRAI".equals(item.getOperacao())) {
				valorDespesa = FinanceiroUtil.soma(valorDespesa, item.getValor(), 2);
			}

			if( Transacao.CREDITO.equals( item.getTipo() ) )
			{
				valorCreditado = FinanceiroUtil.soma(valorCreditado, item.getValor(), 2);
			}
		}
		
		// The net of the items gives the original value. A negative net flips the transaction to
		// DESPESA with its absolute value: receita 50, despesa 80 gives -30, stored as DESPESA 30.
		valorOriginalTransacao = FinanceiroUtil.subtrai(valorReceita, valorDespesa, 2);
		String operacaoTransacao = Transacao.RECEITA;
		// Keeps the signed net for the convenio comparison further down, since
		// valorOriginalTransacao may be negated and later increased.
		Double valorOriginalTransacaoManter = valorOriginalTransacao;
		if( valorOriginalTransacao < 0 )
		{
			operacaoTransacao = Transacao.DESPESA;
			valorOriginalTransacao = valorOriginalTransacao * -1;
		}
		
		
		String motivoParcelaNula = Transacao.BAIXADA;
		boolean transacaoNula = false;
		valorTransacao = valorOriginalTransacao;
		
		// Zero here means the items alone net to zero, before any convenio is applied.
		if( valorTransacao == 0 )
			transacaoNula = true;
		
		
		// REEMBOLSO transactions keep the plain item net; no convenio is applied.
		if(!Transacao.REEMBOLSO.equals(transacao.getOrigem())) {
			//1 . Calcula transacao
			System.out.println("1. Calcula transacao - CONVENIOS");
			valorTransacao = calculaValorTransacaoConvenio(itensConvenio,itens, valorTransacao,valorOriginalTransacao);
	
			for(TransacaoItem iconv : itensConvenio) {
				if(iconv.get_deduzirValorOriginal() != null && iconv.get_deduzirValorOriginal()==1) {
					// Convenios marked to deduct from the original value are added back onto it.
					// Encargos and descontos below are computed after this, so they see the
					// increased value.
					valorOriginalTransacao = FinanceiroUtil.soma(valorOriginalTransacao,iconv.valor(),2);
				}
			}
			
			// A negative result becomes DESPESA only for UNIFICACAO; any other origin is clamped
			// to zero.
			if(valorTransacao < 0) {
				if(Transacao.UNIFICACAO.equals(transacao.getOrigem())) {
					operacaoTransacao = Transacao.DESPESA;
					valorTransacao = valorTransacao * -1;
				}else {
					valorTransacao = 0.0;
				}
			}
		}
		
		if( Transacao.BAIXADA.equals( motivoParcelaNula ) && valorTransacao==0 && !transacaoNula && valorCreditado != 0 )
		{
			motivoParcelaNula = Transacao.BAIXADA;
		}
		if( Transacao.BAIXADA.equals( motivoParcelaNula ) && valorTransacao==0 && !transacaoNula && valorConvenios!=0 )
		{
			if( valorConvenios > 0 )
			{
				if( valorConvenios >= valorOriginalTransacaoManter )
				{
					motivoParcelaNula = Transacao.BAIXADA;
				}
			}
		}
		
		
		//2 . Calcula Encargos
		encargos = calculaValorTransacaoEncargos(encargos, valorOriginalTransacao );
		
		//3 . Calcula Descontos
		descontos = calculaValorTransacaoDescontos4(descontos,valorOriginalTransacao, valorTransacao, itensConvenio , descontos);
		
		transacao.setValorOriginal( valorOriginalTransacao );
		transacao.setValor( valorTransacao );
		transacao.setItens( itens );
		transacao.setEncargos( encargos );
		transacao.setDescontos( descontos );
		transacao.setOperacao( operacaoTransacao );
		
		// A zero value takes motivoParcelaNula. Otherwise the status follows from the real amount
		// paid: nothing paid reopens a PAGO transaction, less than the value gives POR_CONTA, and
		// at least the value gives PAGO.
		if( transacao.getValor()==0 )
		{
			transacao.setSituacao( motivoParcelaNula );
		}
		else
		{
			//Se jah foi Pago parcial ou  totalmente
			if( Transacao.PAGO.equals( transacao.getSituacao() ) && transacao.getValor() != 0 )
			{
				if( transacao.getValorPagoReal()==null || transacao.getValorPagoReal() <= 0 )
				{
					transacao.setSituacao( Transacao.ABERTO );
				}
				else
				{
					//qdo tem um realPago
					
					if( transacao.getValor() <= transacao.getValorPagoReal() )
					{
						//valor da transacao menor ou igual a valor do que foi pago realmente entao totalmente pago
						transacao.setSituacao( Transacao.PAGO );
					}
					else
					{
						//valor da transacao maior do que a valor realmente pago, entao foi pago parcialmente
						transacao.setSituacao( Transacao.POR_CONTA );
					}
				}
			}
			else
			{
				if( transacao.getValorPagoReal() != null && transacao.getValorPagoReal() > 0 && !Transacao.PAGO.equals( transacao.getSituacao() ))
				{
					if( transacao.getValor() <= transacao.getValorPagoReal() )
					{
						//valor da transacao menor ou igual a valor do que foi pago realmente entao totalmente pago
						transacao.setSituacao( Transacao.PAGO );
					}
					else
					{
						//valor da transacao maior do que a valor realmente pago, entao foi pago parcialmente
						transacao.setSituacao( Transacao.POR_CONTA );
					}
				}
				else if( transacao.getValor() > 0 )
				{
					transacao.setSituacao( Transacao.ABERTO );
				}
			}
		}
		
		return transacao;
	}
}
