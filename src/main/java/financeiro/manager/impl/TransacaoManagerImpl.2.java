package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBoleto;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.nsfe.NotaFiscalGuiaRetencao;
import financeiro.persistencia.tables.reajuste.ReajusteMensalidadeItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements
		TransacaoManager
{
	
	// Atributos
	private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager) ObjectManagerServerCache
		.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);
	
	protected TransacaoItem insertTransacaoItem(
			Transacao transacao, Double valor, String descricao,
			String tipo, Integer idReferencia, Integer idPagador,
			String tipoPagador, Integer idPlanoConta, 
			Integer aplicarConvenio, Integer aplicarResponsaveis, 
			String operacao,
			Usuario usuario,
			swa.persistency.Transaction trxx
			) throws GenericException, RemoteException
	{
		// Every listed field is required, and operacao must be exactly "SOMA" or "SUBTRAI".
		if(
				transacao == null 
				|| transacao.getIdTransacao() == null
				|| usuario == null
				|| usuario.getIdUsuario() == null
				|| usuario.getId_org() == null
				|| idPlanoConta == null
				|| ! StringUtil.in(operacao, new Object[]{"SOMA","SUBTRAI"} )
				)
		{
			throw new GenericException("Alguns dos parâmetros obrigatórios não foram informados para esta operação!");
		}
		// Items may be added only while the transaction is ABERTO.
		if( ! Transacao.ABERTO.equals(transacao.getSituacao()) )
		{
			throw new GenericException("Não é permitido adicionar itens em transações que não estejam com a situação ABERTO.");
		}
		boolean closeConnection = false;;
		// When no transaction is passed in, this method opens, commits and closes its own. A
		// caller-supplied transaction is left for the caller to commit and close, but it is still
		// rolled back here on failure.
		if(trxx == null)
		{
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try
		{
			trxx.startTransaction();
			
			// montar TransacaoItem
			TransacaoItem item = new TransacaoItem( transacao.getIdTransacao() );
			item.setDadosBasicos(usuario, true);
			item.setValor( valor );
			item.setDescricao( descricao );
			item.setTipo( tipo );
			item.setOperacao( operacao );
			item.setIdReferencia( idReferencia );
			item.setIdPagador( idPagador );
			item.setTipoPagador( tipoPagador );
			item.setCalculoFinal( 1 ); // 1 pois nao seria aplicado nenhum calculo depois
			// A null flag is stored as 0.
			item.setAplicaConvenio( aplicarConvenio == null ? 0 : aplicarConvenio.intValue() );
			item.setAplicaResponsaveis( aplicarResponsaveis == null ? 0 : aplicarResponsaveis.intValue() );
			item.setIdPlanoConta( idPlanoConta );
			
			
			// Existing items, charges and discounts are reloaded, and the new item is appended so
			// the recalculation covers the full set.
			ArrayList<TransacaoItem> itens = findByOthersFields( new TransacaoItem( transacao.getIdTransacao() ), trxx, usuario );
			ArrayList<TransacaoEncargo> encargos = findByOthersFields( new TransacaoEncargo( transacao.getIdTransacao()), trxx, usuario );
			ArrayList<TransacaoDesconto> descontos = findByOthersFields( new TransacaoDesconto( transacao.getIdTransacao() ), trxx, usuario );
			
			ArrayList<ICentroCusto> centrosCusto = this.calcularRateioCentroCustoNovoItemTransacao(transacao.getIdTransacao(), valor, usuario, trxx);
			item.setCentrosCusto(centrosCusto);
			
			itens.add( item );
			
			transacao = calculaTransacao4(
					transacao, 
					itens,
					encargos,
					descontos,
					false
				);
			this.salvarTransacao3(
					transacao, 
					null,
					null,
					usuario,
					trxx
					);
			
			if(closeConnection)
			{
				trxx.commitTransaction();
			}
			return item;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				trxx.rollbackTransaction();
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
				if(closeConnection)
				{
					trxx.closeConnection();
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Spreads the new item's value over the cost centers already on the transaction, in proportion
	 * to each center's current total. For example, centers A=60 and B=40 (total 100) with a new
	 * item of 50 give A=30 (60%) and B=20 (40%). With no matching rows the result is an empty
	 * list.
	 */
	private ArrayList<ICentroCusto> calcularRateioCentroCustoNovoItemTransacao(Integer idTransacao, Double valorNovoItem, 
			Usuario usuario, swa.persistency.Transaction trxx) throws RemoteException, GenericException, SQLException
	{
		TransacaoCentroCusto tcc = new TransacaoCentroCusto();
		tcc.set_idTransacao(idTransacao);
		
		// Only rows whose item has no convenio and a positive value, and where t.operacao equals
		// pc.op, count toward the proportions.
		ArrayList<TransacaoCentroCusto> tccs = this.findByOthersFields(tcc, trxx, usuario, 
				" ti.id_convenio is null and t.operacao = pc.op and ti.valor > 0 ", null, null);

		Double valorTotal = 0d;
		Map<Integer, TransacaoCentroCusto> mccs = new WeakHashMap<Integer, TransacaoCentroCusto>();
		
		for(TransacaoCentroCusto tcc2:tccs)
		{
			tcc = null;
			
			valorTotal = FinanceiroUtil.soma(valorTotal, tcc2.getValor(), 2);
			if( mccs.containsKey(tcc2.getIdCentroCusto()) )
			{
				tcc = mccs.get(tcc2.getIdCentroCusto());
				tcc.setValor(FinanceiroUtil.soma(tcc.getValor(), tcc2.getValor(), 2));
			}
			else
			{
				// The first row seen for each center becomes its accumulator, so its in-memory
				// valor is overwritten with the center's total. These rows are not saved here.
				mccs.put(tcc2.getIdCentroCusto(), tcc2);
			}
		}
		
		tccs = new ArrayList<TransacaoCentroCusto>(0);
		
		TransacaoCentroCusto novoCC = null;
		
		Double valorAjuste = 0d;
		// WeakHashMap iteration order is unspecified, so which center is created last, and so
		// receives the rounding adjustment, is not fixed.
		for(TransacaoCentroCusto tcc2:mccs.values())
		{
			Double percentual = FinanceiroUtil.divide(tcc2.getValor(), valorTotal, 2);
			Double valorCCItem = FinanceiroUtil.multiplica(valorNovoItem, percentual, 2);
			
			novoCC = new TransacaoCentroCusto();
			novoCC.setIdCentroCusto(tcc2.getIdCentroCusto());
			novoCC.setPercentual(FinanceiroUtil.multiplica(percentual, 100d, 2));
			novoCC.setValor(valorCCItem);
			novoCC.setStatus(Transacao.ATIVO);
			novoCC.setDadosBasicos(usuario, true);
			tccs.add(novoCC);
			
			valorAjuste = FinanceiroUtil.soma(valorAjuste,valorCCItem, 2);
		}
		
		// Whatever the rounded shares fail to cover (new value minus their sum) goes to the last
		// created entry, so the entries always add up to valorNovoItem.
		valorAjuste = FinanceiroUtil.subtrai(valorNovoItem,valorAjuste, 2);
		
		if(valorAjuste.doubleValue() != 0 && novoCC != null)
		{
			novoCC.setValor(FinanceiroUtil.soma(novoCC.getValor(), valorAjuste, 2));
		}
		
		ArrayList<ICentroCusto> centrosCusto = new ArrayList<ICentroCusto>(0);
		centrosCusto.addAll(tccs);
		
		return centrosCusto;
	}
	
	/**
	 * Recarrega a transacao com seus itens, encargos e descontos, recalcula e salva.
	 */
	private void calculaTransacao(Integer idTransacao, Transaction trx, Usuario usuario) throws RemoteException, GenericException, SQLException
	{
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		
		Transacao transacao = (Transacao)findByOnlyPrimaryKey(t, trx, usuario);
		ArrayList<TransacaoItem> itens = findByOthersFields( new TransacaoItem(idTransacao), trx, usuario );
		ArrayList<TransacaoEncargo> encargos = findByOthersFields( new TransacaoEncargo(idTransacao), trx, usuario );
		ArrayList<TransacaoDesconto> descontos = findByOthersFields( new TransacaoDesconto(idTransacao), trx, usuario );
		
		transacao = calculaTransacao4(
				transacao, 
				itens,
				encargos,
				descontos,
				false
			);
		
		salvarTransacao3(
				transacao, 
				trx, 
				null, 
				null, 
				usuario
			);
		
	}
	
	@Override
	public void removerTransacaoItens(
			final Integer idTransacao, 
			final ArrayList<TransacaoItem> transacaoItens, 
			final String observacao, 
			final Usuario usuario) throws GenericException, RemoteException 
	{
		// Recalculates the transaction after each removal and does not regenerate boletos.
		removerTransacaoItens(idTransacao, transacaoItens, observacao, true, false, usuario, null);		
	}
	
	/**
	 * All items are removed in one transaction, so a failure on any item rolls back every removal.
	 */
	@Override
	public void removerTransacaoItens(
			final Integer idTransacao, 
			final ArrayList<TransacaoItem> transacaoItens, 
			final String observacao, 
			final boolean isCalculaTransacao,
			final boolean isValidarGeracaoBoleto,
			final Usuario usuario, 
			swa.persistency.Transaction trxx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if(trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			trxx.startTransaction();
			
			for( TransacaoItem ti : transacaoItens )
			{
				removerTransacaoItem(ti, isCalculaTransacao, isValidarGeracaoBoleto, trxx, usuario);
			}
			
			if(closeConnection){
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
			try {
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}		
	}
	
	private void removerTransacaoItem(
			TransacaoItem ti, 
			final boolean isCalculaTransacao,
			final boolean isValidarGeracaoBoleto,
			final Transaction trx, 
			final Usuario usuario) throws GenericException, RemoteException, SQLException 
	{
		// A missing id is only logged. The primary key lookup below still runs.
		if(ti == null || ti.getIdTransacaoItem() == null){
			System.out.println("TransacaoManagerImpl.removerTransacaoItem() - sem id do item!!!");
		}
		
		ti = (TransacaoItem) this.findByOnlyPrimaryKey(ti, trx, usuario);
		
		// If the item no longer exists, nothing is removed and no error is raised.
		if(ti == null || ti.getIdTransacaoItem() == null){
			return;
		}
		
		// While the retention guia is active, its tax item can't be removed on its own.
		if("GUIA_RETENCAO".equals(ti.getTipo()))
		{
			NotaFiscalGuiaRetencao guia = notaFiscalGuiaRetencaoManager.findGuiaRetencaoAtivaById(ti.getIdReferencia(), null);
			
			if(guia != null && guia.getIdNotaFiscalGuiaRetencao() != null)
			{
				throw new GenericException("O item referênte ao imposto da Guia de Retenção " +
						"não pode ser removido de forma unitária.");
			}			
		}
		
		Transacao transacao = (Transacao) findByOnlyPrimaryKey(new Transacao(ti.getIdTransacao()), trx, usuario);
		TransacaoItem tiRef = new TransacaoItem();
		// If the item points to another item, that referenced item is loaded. Otherwise the items
		// pointing to this one are loaded. Either way, the linked items are deleted below together
		// with this one.
		if(ti.getIdTransacaoItemReferencia() != null){
			tiRef.setIdTransacaoItem(ti.getIdTransacaoItemReferencia());
		} else {
			tiRef.setIdTransacaoItemReferencia(ti.getIdTransacaoItem());
		}
		ArrayList<TransacaoItem> itensRef = findByOthersFields(tiRef, trx, usuario);
		
		TransacaoDesconto td = new TransacaoDesconto();
		td.setIdTransacaoItemReferencia(ti.getIdTransacaoItem());
		ArrayList<TransacaoDesconto> descontosRef = findByOthersFields(td, trx, usuario);
		
		BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		// Discounts tied to this item are moved to transaction level before it goes. After each
		// one, the transaction is recalculated and its open boletos are cancelled.
		for(TransacaoDesconto transacaoDesconto: descontosRef){
			transacaoDesconto.setIdTransacaoItemReferencia(null);
			transacaoDesconto.setIdTransacao(ti.getIdTransacao());
			trx.update(transacaoDesconto, usuario);

			calculaTransacao(ti.getIdTransacao(), trx, usuario);
			Transacao tr = new Transacao();
			tr.setIdTransacao(ti.getIdTransacao());
			ArrayList<Boleto> toCancel = bm.findBoletosAbertosPorTransacao(tr, trx, usuario);
			bm.cancelarBoletos(toCancel, trx, usuario);
		}
		
		// Each linked item's discounts are also moved to transaction level before that item is
		// deleted.
		for(TransacaoItem transacaoItem: itensRef){
			td.setIdTransacaoItemReferencia(transacaoItem.getIdTransacaoItem());
			descontosRef = findByOthersFields(td, trx, usuario);
			for(TransacaoDesconto transacaoDesconto: descontosRef){
				transacaoDesconto.setIdTransacaoItemReferencia(null);
				transacaoDesconto.setIdTransacao(transacaoItem.getIdTransacao());
				trx.update(transacaoDesconto, usuario);
			}
			
			trx.delete(transacaoItem, usuario);
			calculaTransacao(ti.getIdTransacao(), trx, usuario);
			Transacao tr = new Transacao();
			tr.setIdTransacao(ti.getIdTransacao());
			ArrayList<Boleto> toCancel = bm.findBoletosAbertosPorTransacao(tr, trx, usuario);
			bm.cancelarBoletos(toCancel, trx, usuario);
		}
		// Open boletos are always cancelled. This list is kept because it drives regeneration
		// further down.
		Transacao tr = new Transacao();
		tr.setIdTransacao(ti.getIdTransacao());
		ArrayList<Boleto> toCancel = bm.findBoletosAbertosPorTransacao(tr, trx, usuario);
		bm.cancelarBoletos(toCancel, trx, usuario);
		
		// Cost center rows of the item are removed before the item row itself is deleted.
		trx.execute(
				"\tdelete from " +
				"\t\ttb_transacao_centro_custo " +
				"\twhere " +
				"\t\tid_transacao_item = " + ti.getIdTransacaoItem()
				);
		
		ReajusteMensalidadeItem rmi = new ReajusteMensalidadeItem();
		rmi.setIdTransacaoItem(ti.getIdTransacaoItem());
		rmi = (ReajusteMensalidadeItem) this.findByPrimaryKey(rmi, trx, usuario);
		if(rmi != null && rmi.getIdReajusteMensalidadeItem() != null)
		{
			trx.delete(rmi, usuario);
			
			// The discount rows of the reajuste transaction are deleted before the reajuste
			// transaction row they belong to.
			trx.execute(
					"\tdelete " +
					"\t\trmtd " +
					"\tfrom " +
					"\t\ttb_reajuste_mensalidade_transacao_desconto rmtd " +
					"\twhere " +
					"\t\trmtd.id_reajuste_mensalidade_transacao = " + rmi.getIdReajusteMensalidadeTransacao()
					);
			
			trx.execute(
					"\tdelete from " +
					"\t\ttb_reajuste_mensalidade_transacao " +
					"\twhere " +
					"\t\tid_reajuste_mensalidade_transacao = " + rmi.getIdReajusteMensalidadeTransacao()
					);
		}
		
		trx.delete(ti, usuario);
		
		if(isCalculaTransacao)
		{
			TransacaoItem tri = new TransacaoItem( transacao.getIdTransacao() );
			// The deleted item's id is excluded explicitly from the recalculation query.
			ArrayList<TransacaoItem> itens = this.findByOthersFields( tri, trx, usuario, " ti.id_transacao_item <> " + ti.getIdTransacaoItem(), "", null );
			TransacaoEncargo enc = new TransacaoEncargo(transacao.getIdTransacao() );
			ArrayList<TransacaoEncargo> encargos = findByOthersFields( enc, trx, usuario );
			TransacaoDesconto desc = new TransacaoDesconto( transacao.getIdTransacao() );
			ArrayList<TransacaoDesconto> descontos = findByOthersFields( desc, trx, usuario );
			
			boolean temRateio = false;
			// Payer apportionment is used in the recalculation only when PossuiRateioPagadores is
			// greater than zero.
			if(transacao.getPossuiRateioPagadores() != null && transacao.getPossuiRateioPagadores().intValue() > 0)
			{
				temRateio = true;
			}
			
			transacao = calculaTransacao4(
					transacao, 
					itens,
					encargos,
					descontos,
					temRateio
				);
			
			this.salvarTransacao3(
					transacao, 
					new ArrayList<Encargo>(0),
					new ArrayList<Desconto>(0),
					usuario,
					trx
					);
		}	
		
		if(isValidarGeracaoBoleto)
		{
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(usuario.getId_org());
			config = (ConfiguracaoFinanceiro) super.findByCache(config, usuario);
			// Unless the org's configuration flag equals 1, one new boleto is created for each
			// boleto cancelled above, using that boleto's receiving method.
			if(! Validate.eq(config.getNaoGeralBoletoAutomaticamenteAoAplicarConvenios(),1)){
				for(Boleto b: toCancel){
					MetodoRecebimento mr = new MetodoRecebimento(b.getIdMetodoRecebimento());
					mr = (MetodoRecebimento) findByOnlyPrimaryKey(mr, trx, usuario);
					bm.criarBoleto(transacao, null, mr, false, usuario, trx);
				}
			}
		}
	}
	
	/**
	 * Receives every transaction linked to the boleto in a single call, with charges and discounts
	 * recomputed as of the current date.
	 */
	@Override
	public void receberBoletoPorCodigoBarras(
			Boleto boleto, 
			Double encargosManuais, 
			Double descontosManuais, 
			Usuario usuario) throws RemoteException, GenericException
	{
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setIdMetodoRecebimento(boleto.getIdMetodoRecebimento());
		mr = (MetodoRecebimento) findByOnlyPrimaryKey(mr, usuario);
		
		AgenciaConta agenciaConta = new AgenciaConta();
		agenciaConta.setIdAgenciaConta(mr.getIdAgenciaConta());
		agenciaConta = (AgenciaConta) findByOnlyPrimaryKey(agenciaConta, usuario);
		
		BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		ArrayList<TransacaoBoleto> bts = bm.findTransacoesBoleto(boleto, null, usuario);
		Transacao t;
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for(TransacaoBoleto tb: bts){
			t = new Transacao();
			t.setIdTransacao(tb.getIdTransacao());
			t = (Transacao) findByPrimaryKey(t, usuario);
			t = calculaEncargosEDescontos(t, null, null, null, new Date(System.currentTimeMillis()), usuario);
			// Manual charge and discount amounts are added to every linked transaction, not split
			// among them.
			if(encargosManuais != null){
				TransacaoEncargo te = new TransacaoEncargo();
				// The manual charge is added as a VISTA entry and not as a convenio charge.
				te.setPeriodo(TransacaoEncargo.VISTA);
				te.setValor(encargosManuais);
				te.setDescricao("Encargo Manual (User: "+usuario.getDescricao()+")");
				te.setConvenio(false);
				t.getEncargos().add(te);
			}
			if(descontosManuais != null){
				TransacaoDesconto td = new TransacaoDesconto();
				td.setValor(descontosManuais);
				td.setDescricao("Desconto Manual (User: "+usuario+")");
				// The manual discount is limited to the current date.
				td.set_dataLimite(Desconto.VENCIMENTO_MES);
				td.setDataLimiteDesconto(new Date(System.currentTimeMillis()));
				t.getDescontos().add(td);
			}
			transacoes.add(t);
		}
		
		// Both the payment and the credit timestamps are set to the current time, and the amount
		// received is taken from the boleto.
		this.receberTransacao(transacoes, agenciaConta, new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()), null, "", 
				mr.getIdTipoRecebimento(), boleto.getValorRecebido(), 0d, null, null, true, boleto.getIdBoleto(), usuario, null, null);
	}
	
}
