package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PagadorItensTransacao4;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager
{
	/**
	 * Gera transações principais e divide os pagadores
	 */
	@Override
	public ArrayList gerarTransacoes4(IPagador pagador, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, Date dataCompetencia, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException
	{
		// Same as the overload below, with no expected payment date.
		return gerarTransacoes4(pagador, parcelas, encargos, descontos, convenios, responsaveisFinanceiros, dataCompetencia, null, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);
	}
	
	/**
	 * Gera transações principais e divide os pagadores
	 */
	@Override
	public ArrayList gerarTransacoes4(IPagador pagador, ArrayList<Transacao> parcelas, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, Date dataCompetencia, Date dataPrevistaPagamento, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException
	{
		ArrayList<Transacao> transacoesPrincipal = new ArrayList<Transacao>(0);
		boolean closeConnection = false;
		try
		{
			if (trx == null)
			{
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			
			// A non-empty payer description replaces the motivo given by the caller.
			if (pagador.descricao() != null && !pagador.descricao().equals(""))
			{
				motivo = pagador.descricao();
			}
			
			// Started even on a transaction supplied by the caller; in that case the commit is
			// left to the caller.
			trx.startTransaction();
			
			// An empty responsible list is passed, so the result holds only the principal payer
			// entry, with all parcelas and convenios.
			ArrayList<PagadorItensTransacao4> pagadores = calculaRateioPagadores4(pagador, new ArrayList<IPagadorItem>(), parcelas, convenios);
			for(PagadorItensTransacao4 pag : pagadores)
			{
				ArrayList<Transacao> transacoes = criarTransacoes4(pagador, pag, pag.getParcelas(), encargos, descontos, pag.getConvenios(), dataCompetencia, dataPrevistaPagamento, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);
				transacoes = calculaCentrosCustoTransacao4(transacoes);
				transacoes = getDataPrevisaoPagamento(transacoes, usuario);
				
				for(Transacao transacao : transacoes)
				{
					if (transacao.getItens() == null || transacao.getItens().size() <= 0)
					{
						continue;
					}
					
					if (transacao.getValorOriginal() < 0 || transacao.getValor() < 0)
					{
						throw new GenericException("O valor da transação não pode ser menor que zero.\nVerifique os convênios aplicados na parcela.");
					}
					
					// salva transação
					transacao = salvarTransacao3(transacao, encargos, descontos, usuario, trx);
				}
				
				// adiciona apenas o principal ao retorno
				if (pag.idPagador().equals(pagador.idPagador()))
				{
					transacoesPrincipal = transacoes;
				}
			}
			
			// Commits only a transaction opened here; a caller-supplied one is committed by the
			// caller.
			if (closeConnection)
			{
				trx.commitTransaction();
			}
		}
		catch (SQLException e) 
		{
			// Any failure rolls back trx, even one supplied by the caller, and is rethrown as
			// GenericException.
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1) 
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			try 
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally 
		{
			try
			{
				if (closeConnection)
				{
					trx.closeConnection();
				}
			} 
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacoesPrincipal;
	}
	
	/**
	 * Spreads forecast payment dates monthly from the first transaction's forecast date. It keeps
	 * that day of month and clamps to short months, so a first date of Jan 31 gives Feb 28 (or
	 * 29), then Mar 31. Returns the list unchanged when the first transaction has no forecast
	 * date.
	 */
	public ArrayList<Transacao> getDataPrevisaoPagamento(ArrayList<Transacao> datas, Usuario usuario) throws GenericException, RemoteException
	{		
		// The list must not be empty; an empty list throws here.
		Transacao primeira = datas.get(0);
		Calendar cal = Calendar.getInstance();
		if (primeira.getDataPrevisaoPagamento() != null)
		{
			cal.setTime(primeira.getDataPrevisaoPagamento());
		}
		else
		{
			return datas;
		}
		int diaVencimento = cal.get(Calendar.DAY_OF_MONTH);
		int mesInicio = cal.get(Calendar.MONTH);
		int anoInicio = cal.get(Calendar.YEAR);
		
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set before month and year because the current day could exceed the target
		// month's length and push the date into the following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, mesInicio);
		calendar.set(Calendar.YEAR, anoInicio);
		
		Calendar ultimoDiaMes = Calendar.getInstance();
		ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(calendar.getTime()));
		int ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);
		if (diaVencimento > ultimoDia)
		{
			calendar.setTime(ultimoDiaMes.getTime());
		}
		else
		{
			calendar.set(Calendar.DAY_OF_MONTH, diaVencimento);
			calendar.set(Calendar.MONTH, mesInicio);
			calendar.set(Calendar.YEAR, anoInicio);
		}
		
		ArrayList<Transacao> retorno = new ArrayList<Transacao>();
		Date data = null;
		for(Transacao transacao : datas)
		{
			if (data == null)
			{
				data = DateUtil.getSQLDate(calendar.getTime());
			}
			else
			{
				// The next month is taken from the previous date after the business-day shift. If
				// that shift crossed into a new month, the following dates move a month further.
				cal.setTime(data);
				// Day is set to 1 before adding a month so a long due day cannot roll over. For
				// example, Jan 31 plus one month would otherwise land in March.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, 1);
				
				ultimoDiaMes.setTime(DateUtil.getUltimoDiaDoMes(cal.getTime()));
				ultimoDia = ultimoDiaMes.get(Calendar.DAY_OF_MONTH);
				if (diaVencimento > ultimoDia)
				{
					cal.setTime(ultimoDiaMes.getTime());
				}
				else
				{
					cal.set(Calendar.DAY_OF_MONTH, diaVencimento);
				}
				data = DateUtil.getSQLDate(cal.getTime());
			}
			
			// verifica proximo dia util/feriado
			data = getProximoDiaUtilFeriado(data, this, usuario);
			
			transacao.setDataPrevisaoPagamento(data);
			retorno.add(transacao);
		}
		return retorno;
	}
	
	@Override
	public ArrayList gerarTransacoes5(IPagador pagador, ArrayList<ITransacaoItem> itens, ArrayList<Encargo> encargos, ArrayList<Desconto> descontos, ArrayList<IConvenioTransacao> convenios, ArrayList<IPagadorItem> responsaveisFinanceiros, Date dataCompetencia, boolean isVerificarParcelaExistenteMesmoMes, boolean naoDividirValorItem, String motivo, String origem, Usuario usuario, Transaction trx) throws GenericException, RemoteException
	{
		ArrayList<Transacao> transacoesPrincipal = new ArrayList<Transacao>(0);
		boolean closeConnection = false;
		try
		{
			if (trx == null)
			{
				trx = DataModulo.newTransaction();
				closeConnection = true;
				trx.startTransaction();
			}
			
			if (pagador.descricao() != null && !pagador.descricao().equals(""))
			{
				motivo = pagador.descricao();
			}
			
			// Responsible payers with a null or non-positive valorPagador are dropped, and the
			// caller's list is rewritten in place to keep only the rest.
			ArrayList<IPagadorItem> responsaveisElegiveis = new ArrayList<IPagadorItem>(0);
			if (responsaveisFinanceiros != null)
			{
				for(IPagadorItem rf : responsaveisFinanceiros)
				{
					if (rf.valorPagador() != null && rf.valorPagador() > 0)
					{
						responsaveisElegiveis.add(rf);
					}
				}
				responsaveisFinanceiros.clear();
				responsaveisFinanceiros.addAll(responsaveisElegiveis);
			}
			// Due dates are regenerated up front only when at least one responsible payer remains.
			if (responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0)
			{
				itens = getVencimentosItens4(itens, usuario);
			}
			
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(usuario.getId_org());
			// Finance configuration is looked up by the user's organisation.
			config = (ConfiguracaoFinanceiro) findByCache(config, usuario);
			
			ArrayList<PagadorItensTransacao4> pagadores = calculaRateioPagadores5(pagador, responsaveisFinanceiros, itens, convenios, config);
			for(PagadorItensTransacao4 pag : pagadores)
			{
				ArrayList<ITransacaoItem> itensTransacao = getVencimentosItens4(pag.getItensTransacao(), usuario);
				
				// agrupa transações pela mesma data de vencimento
				ArrayList<Transacao> transacoes = unificarTransacoesMesmaData4(itensTransacao, false, usuario);
				
				// calcula valor dos itens da transação
				transacoes = gerarTransacaoItensRateioItens4(transacoes, itensTransacao, false, usuario);
				
				if (responsaveisFinanceiros != null && !responsaveisFinanceiros.isEmpty())
				{
					for (Transacao transacao : transacoes)
					{
						transacao.setPossuiRateioPagadores(1);
					}
				}
				
				transacoes = criarTransacoes4(pagador, pag, transacoes, encargos, descontos, pag.getConvenios(), dataCompetencia, isVerificarParcelaExistenteMesmoMes, naoDividirValorItem, motivo, origem, usuario, trx);
				
				// calcula centros de custo da transacao
				transacoes = calculaCentrosCustoTransacao4(transacoes);
				
				for(Transacao transacao : transacoes)
				{
					// Transactions without items are skipped for other payers but still saved for
					// the principal payer.
					if ((transacao.getItens() == null || transacao.getItens().size() <= 0) && !pagador.idPagador().equals(pag.idPagador()))
					{
						continue;
					}
					
					// When responsible payers share the charge, a principal transaction already
					// BAIXADA with zero original value is not saved.
					if (responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0 && Transacao.BAIXADA.equals(transacao.getSituacao()) && (transacao.getValorOriginal() != null && transacao.getValorOriginal() == 0) && pagador.idPagador().equals(pag.idPagador()))
					{
						continue;
					}
					
					if (transacao.getValorOriginal() < 0 || transacao.getValor() < 0)
					{
						throw new GenericException("O valor da transação não pode ser menor que zero.\nVerifique os convênios aplicados na parcela.");
					}
					
					// salva transação
					transacao = salvarTransacao3(transacao, encargos, descontos, usuario, trx);
					// Unlike gerarTransacoes4, the result collects the saved transactions of every
					// payer, not only the principal's.
					transacoesPrincipal.add(transacao);
				}
			}
			
			if (closeConnection)
			{
				trx.commitTransaction();
			}
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			try
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1) 
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			try 
			{
				trx.rollbackTransaction();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally 
		{
			try
			{
				if (closeConnection)
				{
					trx.closeConnection();
				}
			} 
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return transacoesPrincipal;
	}
	
	@Override
	public ArrayList<ITransacaoItem> getVencimentosItens4(ArrayList<ITransacaoItem> itens, Usuario usuario) throws GenericException, RemoteException
	{
		for(ITransacaoItem item : itens)
		{
			if (item.getTransacoes() == null)
			{
				item.setTransacoes(new ArrayList());
			}
			if (item.getFormaPagamento() != null)
			{
				// The previous list is emptied before being replaced, so any other holder of that
				// list sees it empty. Items without a payment form keep their transactions.
				item.getTransacoes().clear();
				item.setTransacoes(getVencimentosFormaPagamento4(item.getFormaPagamento(), usuario));
			}
		}
		return itens;
	}
	
	@Override
	public ArrayList<ITransacaoItem> getVencimentosItens5(ArrayList<ITransacaoItem> itens, Usuario usuario) throws GenericException, RemoteException
	{
		for(ITransacaoItem item : itens)
		{
			if (item.getTransacoes() == null)
			{
				item.setTransacoes(new ArrayList());
			}
			if (item.getFormaPagamento() != null)
			{
				item.getTransacoes().clear();
				item.setTransacoes(getVencimentos3(item.getFormaPagamento(), usuario));
			}
		}
		return itens;
	}
	
@Override
public ArrayList<Transacao> unificarTransacoesMesmaData4(ArrayList<ITransacaoItem> itens, boolean naoDividirValorItem, Usuario usuario) throws GenericException, RemoteException
{
	ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
	for(ITransacaoItem item : itens)
	{
		// Each item's transaction list must be non-null; getVencimentosItens4 ensures that.
		for(Transacao t : item.getTransacoes())
		{
			boolean add = true;
			
			for(Transacao transacao : transacoes)
			{
				// Dates are compared ignoring time. The first transaction found for a date is
				// kept, and later ones with the same date hand their items to it, so the kept
				// object's item list is changed.
				if (DateUtil.compareOnlyDates(transacao.getDataVencimento(), t.getDataVencimento()) == 0)
				{
					transacao.getItens().addAll(t.getItens());
					add = false;
				}
			}
			if (add)
			{
				transacoes.add(t);
			}
		}
	}
	return transacoes;
}
	
	@Override
	public ArrayList<Transacao> gerarTransacaoItensRateioItens4(ArrayList<Transacao> transacoes, ArrayList<ITransacaoItem> itens, boolean naoDividirValorItem, Usuario usuario) throws RemoteException, GenericException
	{
		Double valorParcela = 0d;
		Double valorAjuste = 0d;
		int ultimoIndiceAjustado = 0;
		for(int aux = 0; aux < itens.size(); aux++)
		{
			ITransacaoItem item = itens.get(aux);
			// Items tied to a convenio are skipped; every other item must have a plano de conta.
			if (item.getIdConvenio() != null)
			{
				continue;
			}
			if (item.idPlanoConta() == null)
			{
				//validar isso aqui nas views
				throw new GenericException("O item '" + item.descricao() + "', não contém um plano de conta configurado");
			}
			
			if (naoDividirValorItem)
			{
				// With naoDividirValorItem every due date receives the full item value.
				valorParcela = item.valor();
			}
			else if (item.valor() != null && item.getTransacoes().size() > 0)
			{
				// Each installment is the item value divided by the number of due dates and
				// rounded to two places. The remainder accumulates across items in valorAjuste.
				// Example: 100.00 over 3 dates gives 33.33 each and a remainder of 0.01.
				valorParcela = FinanceiroUtil.divide(item.valor(), item.getTransacoes().size(), 4);
				valorParcela = FinanceiroUtil.format2Casas(valorParcela);
				
				double valorAux = FinanceiroUtil.subtrai(item.valor(), FinanceiroUtil.multiplica(valorParcela, item.getTransacoes().size(), 4), 4);
				valorAjuste = FinanceiroUtil.soma(valorAjuste, valorAux, 2);
			}
			Double valor = 0d;
			
			// itera entre vencimentos gerados
			Double valorSoma = new Double(0d);
			for(int i = 0; i < item.getTransacoes().size(); i++)
			{
				Transacao transacaoItem = item.getTransacoes().get(i);
				
				for(int j = 0; j < transacoes.size(); j++)
				{
					Transacao transacao = transacoes.get(j);
					if (transacao.getDataVencimento() != null && DateUtil.compareOnlyDates(transacao.getDataVencimento(), transacaoItem.getDataVencimento()) == 0)
					{
						valor = valorParcela;
						
						if (transacao.getItens() == null)
						{
							transacao.setItens(new ArrayList<ITransacaoItem>());
						}
						
						
						//pega a diferenca e coloca nas parcelas finais
						if (valorAjuste > 0 && ultimoIndiceAjustado < j)
						{
							valor = FinanceiroUtil.soma(valor, 0.01, 2);
							valorAjuste = FinanceiroUtil.subtrai(valorAjuste, 0.01, 2);
							ultimoIndiceAjustado = j;
							
							if (ultimoIndiceAjustado == transacoes.size())
							{
								ultimoIndiceAjustado = 0;
								if (aux+1 == itens.size())
								{
									//se for o ultimo item e tiver diferenca de arredondamento, ajusta
									if (valorAjuste > 0)
									{
										valor = FinanceiroUtil.soma(valor, valorAjuste, 2);
										valorAjuste = 0d;
									}
								}
							}
						}
						
						TransacaoItem ti = new TransacaoItem();
						ti.setValor(valor);
						ti.setAplicaConvenio(item.aplicaConvenio());
						ti.setAplicaResponsaveis(item.aplicaResponsaveis());
						ti.setOperacao(item.operacao());
						ti.setDescricao(item.descricao());
						ti.setIdReferencia(item.idReferencia());
						ti.setTipo(item.tipoReferencia());
						ti.setIdProjeto(item.getIdProjeto());
						ti.setCalculoInicial(1);
						ti.setIdPagador(item.getIdPagador());
						ti.setIdProjeto(item.getIdProjeto());
						ti.setTipoPagador(item.getTipoPagador());
						
						/* coloco o mesmo plano de conta do item */
						ti.setIdPlanoConta(item.idPlanoConta());
						ti.setIdContratoServico(item.getIdContratoServico());
						if (item instanceof TransacaoItem)
						{
							ti.setIdPagadorPrincipal(((TransacaoItem) item).getIdPagadorPrincipal());
						}
						
						if (item.getCentrosCusto() != null)
						{
							// cria uma copia do rateio
							ArrayList<ICentroCusto> centrosCusto = new ArrayList<ICentroCusto>();
							for(ICentroCusto cc : item.getCentrosCusto())
							{
								RateioCentroCusto rcc = new RateioCentroCusto();
								rcc.setPercentual(cc.percentual());
								rcc.setValor(cc.valor());
								rcc.setIdCentroCusto(cc.idCentroCusto());
								centrosCusto.add(rcc);
							}
							ti.setCentrosCusto(centrosCusto);
						}
						transacao.getItens().add(ti);
						valorSoma = FinanceiroUtil.soma(valorSoma, valor, 4);
					}
				}
			}
		}
		return transacoes;
	}
		
	@Override
	public ArrayList<Transacao> calcularValorTransacaoSomaItens(ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException
	{
		for(Transacao trans : transacoes)
		{
			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>( );
			itens.addAll(trans.getItens());
			
			Double valor = 0d;
			// Summed at four places and rounded to two only at the end, so per-item rounding does
			// not accumulate. The transaction's item list must be non-null.
			for(ITransacaoItem item : itens)
			{
				valor = FinanceiroUtil.soma(valor, item.valor(), 4);
			}
			trans.setValor(FinanceiroUtil.arredondar(valor, 2));
		}
		return transacoes;
	}
	
	@Override
	public ArrayList<PagadorItensTransacao4> calculaRateioPagadores4(IPagador pagador, ArrayList<IPagadorItem> responsaveisFinanceiros, ArrayList<Transacao> parcelas, ArrayList<IConvenioTransacao> convenios) throws GenericException, RemoteException
	{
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
		
		// A responsible payer enters only if it has a validity date on or after the due date of at
		// least one parcela. Parcelas without a due date are ignored.
		if (responsaveisFinanceiros != null && responsaveisFinanceiros.size() > 0)
		{
			for(IPagadorItem iPagador : responsaveisFinanceiros)
			{
				boolean addResponsavel = false;
				
				
				if (iPagador.dataValidade() != null)
				{
					for(Transacao transacao : parcelas)
					{
						if (transacao.getDataVencimento() == null)
						{
							continue;
						}
						
						if (DateUtil.compareOnlyDates(iPagador.dataValidade(), transacao.getDataVencimento()) >= 0)
						{
							addResponsavel = true;
							break;
						}
					}
				}
				if (addResponsavel)
				{
					PagadorItensTransacao4 pit = new PagadorItensTransacao4();
					pit.setIdPagador(iPagador.idPagador());
					pit.setTipoPagador(iPagador.tipoPagador());
					pit.setNome(iPagador.nome());
					pit.setTipoCalculoPagador(iPagador.tipoCalculoPagador());
					pit.setValor(iPagador.valorPagador());
					pit.setParcelas(calculaRateioParcelasPagador4(pit, parcelas, pagador));
					pit.setConvenios(calculaRateioConveniosPagador(iPagador, convenios));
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
		pag.setParcelas(parcelas);
		pag.setConvenios(convenios);
		// The principal payer is always added last, at 100 percent, with the unsplit parcelas and
		// convenios.
		pagadores.add(pag);
		
		return pagadores;
	}
	

}
