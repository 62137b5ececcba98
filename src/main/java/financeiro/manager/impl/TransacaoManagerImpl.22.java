package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.InstrucaoBancaria;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCalcSituacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

	@Override
	public void adicionarItemDescontoTransacaoReembolso(Transacao transacao, String descricao, Double valor, Integer idPlanoConta, Usuario usuario)
			throws GenericException, RemoteException {
		
		if(transacao == null || transacao.getIdTransacao() == null)
			throw new GenericException("Nenhuma transação informada");
		
		if(Validate.isNullOrEmpty(descricao))
			throw new GenericException("Nenhuma descrição do desconto informado");
		
		// Zero and negative discounts are rejected.
		if(valor == null || valor <= 0d)
			throw new GenericException("O valor do item de desconto não foi informado");
		
		if(idPlanoConta == null)
			throw new GenericException("Nenhum plano de contas informado");
		
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			
			// Reloads inside the transaction, so the origin and situation checks use stored values
			// and not the caller's copy.
			transacao = (Transacao) super.findByOnlyPrimaryKey(transacao, trxx, usuario);
			
			if(transacao == null || transacao.getIdTransacao() == null || !Transacao.REEMBOLSO.equals(transacao.getOrigem())) {
				throw new GenericException("Selecione uma transação do tipo Reembolso");
			}
			
			if(!Transacao.ABERTO.equals(transacao.getSituacao())) {
				throw new GenericException("Somente transações com a situação 'ABERTO' podem ser alteradas");
			}
			
			PlanoConta pc = new PlanoConta();
			pc.setIdPlanoConta(idPlanoConta);
			pc = (PlanoConta) super.findByOnlyPrimaryKey(pc, usuario);
			
			if(!"A".equals(pc.getTipoConta())) {
				throw new GenericException("O plano de contas informado não é do tipo analítico");
			}
			
			if(!"SOMA".equals(pc.getOperacao())) {
				throw new GenericException("O plano de contas informado não é para operações de soma (desconto sobre reembolso)");
			}
			
			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(transacao.getIdTransacao());
			// Existing items are loaded so the recalculation covers all current items plus the new
			// one.
			ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) super.findByOthersFields(ti, trxx, usuario);
			
			ti = new TransacaoItem();
			ti.setIdTransacaoItem(super.getGen(ti, trxx));
			ti.setDescricao(descricao);
			ti.setValor(valor);
			ti.setIdPlanoConta(idPlanoConta);
			ti.setIdTransacao(transacao.getIdTransacao());
			// The operation is copied from the account plan, which the check above guarantees is
			// SOMA.
			ti.setOperacao(pc.getOperacao());
			ti.setTipo("DESCONTO_REEMBOLSO");
			ti.setDadosBasicos(usuario, true);
			
			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
			tcc.set_idTransacao(transacao.getIdTransacao());
			ArrayList<TransacaoCentroCusto> centros = (ArrayList<TransacaoCentroCusto>) super.findByOthersFields(tcc, trxx, usuario);
			if(Validate.isNotEmpty(centros)) {
				// Only when the transaction already has cost centers: the first one is cloned and
				// assigns the whole new item value (100%) to it.
				tcc = (TransacaoCentroCusto) centros.get(0).clone();
				tcc.setIdTransacaoCentroCusto(super.getGen(tcc, trxx));
				tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
				tcc.setPercentual(100d);
				tcc.setValor(ti.getValor());
				tcc.setDadosBasicos(usuario, true);
				ti.getCentrosCusto().add(tcc);
			}
			
			itens.add(ti);
			
			transacao = calculaTransacao4(transacao, itens, null, null, false);
			
			salvarTransacao3(transacao, trxx, null, null, usuario);
			
			trxx.commitTransaction();
		}
		catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			// Every failure, including the validation errors above, rolls back and is rethrown
			// wrapped.
			throw new GenericException(e);
		}
		finally {	
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	
		
	}
	



	@Override
	public Transacao atualizarVencimentoBoleto(Transacao transacao, Date novoVencimento, boolean isAplicarEncargos, Usuario usuario) throws GenericException, RemoteException {
		if(transacao == null || transacao.getIdTransacao() == null || transacao.getIdBoletoAtivo() == null) {
			throw new GenericException("Nenhum boleto informado para alteração de vencimento.");
		}
		if(novoVencimento == null) {
			throw new GenericException("Informe a nova data de vencimento.");
		}
		
		
	
		
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			ArrayList<Transacao> transacoes;
			{//carrega todas as transações não canceladas vinculadas ao boleto
				Transacao tBoletos = new Transacao();
				
		  	    // Gathers every non-cancelled transaction linked to the active boleto, which may
		  	    // be more than the one passed in.
		  	    String whereTransacaoBoleto  = " t.id_transacao IN (         SELECT             btx.id_transacao         FROM              tb_boleto_transacao btx          WHERE             btx.id_boleto = "
		  	    		+ transacao.getIdBoletoAtivo() + "     ) \t AND t.status not in ( '" + Transacao.CANCELADO
		  	    		+ "' ) ";    
			    
			    transacoes = (ArrayList<Transacao>) super.findByOthersFields(tBoletos, trxx, usuario, whereTransacaoBoleto, null, null);
			}
			
			if(Validate.isEmpty(transacoes)) {
				throw new GenericException("Este boleto não possui nenhuma transação \"ATIVA\" vinculada");
			}
			
			// All linked transactions must be ABERTO or PARCIAL; a single other situation aborts
			// the whole change.
			boolean existeTransacaoSitiacaoStatusInvalido = transacoes.stream().anyMatch((t) -> !Transacao.ABERTO.equals(t.getSituacao()) && !Transacao.PARCIAL.equals(t.getSituacao()) );
			
			if(existeTransacaoSitiacaoStatusInvalido) {
				throw new GenericException("Somente transações em aberto permitem a alteração do vencimento do boleto.");
			}
			
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(transacao.getIdBoletoAtivo());
			boleto  = (Boleto) findByOnlyPrimaryKey(boleto, trxx, usuario);
			
			
			
			if(!"ABERTO".equals(boleto.getStatus())) {
				throw new GenericException("Somente boletos em aberto permitem a alteração do vencimento.");
			}
			
			InstrucaoBancaria boletoInstrucoa = new InstrucaoBancaria();
			boletoInstrucoa.setDescricao("NÃO RECEBER APÓS O VENCIMENTO");
			
			
			MetodoRecebimento metodoRecebimento = new MetodoRecebimento();
			metodoRecebimento.setIdMetodoRecebimento(boleto.getIdMetodoRecebimento());
			metodoRecebimento = (MetodoRecebimento) findByOnlyPrimaryKey(metodoRecebimento, trxx, usuario);
			
			
			
			
			/** Adiciona a instrução de não receber apos o vencimento */
			ArrayList<InstrucaoBancaria> instrucoes = new ArrayList<>();
			instrucoes.add(boletoInstrucoa);
			
			
			/** Incrementa o contador de renovacoes */
			int renovacoes = boleto.getQuantidadeRenovacoes() == null? 1 : boleto.getQuantidadeRenovacoes() + 1;
			
			/** Calcula o valor total da cobrança com os encargos e descontos na nova data de vencimento **/
			Double valorAPagar = 0d;
			
			// Each transaction is evaluated at the new due date, and the sum is rounded to 2
			// places at every step.
			for (Transacao tcalc : transacoes) {
				tcalc = calculaEncargosEDescontos(tcalc, null, null, null,  novoVencimento, usuario);
				valorAPagar = FinanceiroUtil.soma(valorAPagar, tcalc.getValorAPagar(), 2);
			}
			
			
			/** CRIA O NOVO BOLETO */
			BoletoManagerImpl boletoManager = ((BoletoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class));
			
		// Also passes whether the boleto groups more than one transaction, together with the
		// recomputed total and the new due date.
		boleto = boletoManager.criarBoleto2(trxx, transacoes, instrucoes, metodoRecebimento, true, usuario , transacoes.size() > 1, valorAPagar,  novoVencimento);
			
			//atualizar o numero de renovacoes
			boleto.setQuantidadeRenovacoes(renovacoes);
			boleto.setDadosBasicos(usuario, false);
			trxx.update(boleto, usuario);
			
			
			
			// Reloaded before commit so the caller gets the state after the new boleto was
			// created.
			transacao = (Transacao) findByOnlyPrimaryKey(transacao, trxx, usuario);
			
			
			
			trxx.commitTransaction();
			
			
			return transacao;
		}
		catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally {	 
			try {
				 trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		
	
	}



	private TransacaoCalcSituacao findTransacaoForCalcSituacao(Integer idTransacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {
		
		if(idTransacao == null) throw new GenericException("idTransacao não informado");
		
		// When the caller supplies trxx, commit and close are left to the caller. A failure still
		// rolls back the caller's transaction.
		boolean closeConnection = false;
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			// One row per transaction: with no active receipt the left join yields nulls, so the
			// sums coalesce to 0. saldo_pago is received minus charges plus discounts, each sum
			// rounded to 2 places first. Only ATIVO write-offs count, and tipo_baixa comes from
			// the most recent one by data_baixa.
			String query = "" + 
				"select " + 
				"\t\tt.id_transacao, " + 
				"\t\tt.valor_original, " + 
				"\t\tt.valor, " + 
				"\t\tround(coalesce(sum(tr.valor_recebido), 0), 2) valor_pago, " + 
				"\t\tround(coalesce(sum(tr.valor_encargos), 0), 2) valor_encargos, " + 
				"\t\tround(coalesce(sum(tr.valor_descontos), 0), 2) valor_descontos, " + 
				"\t\tround(coalesce(round(sum(tr.valor_recebido), 2) - round(sum(tr.valor_encargos), 2) + round(sum(tr.valor_descontos), 2), 0), 2) saldo_pago, " + 
				
				"\t\tround("+ 
				"\t\t\tcoalesce("+ 
				"\t\t\t\t("+
				"\t\t\t\t\tselect "+ 
				"\t\t\t\t\t\tround(sum(bx.valor_baixa), 2) "+
				"\t\t\t\t\tfrom "+ 
				"\t\t\t\t\t\ttb_transacao_baixa bx "+ 
				"\t\t\t\t\twhere "+ 
				"\t\t\t\t\t\tbx.id_transacao = t.id_transacao "+
				"\t\t\t\t\t\tand bx.status = 'ATIVO'"+ 
				"\t\t\t\t),"+ 
				"\t\t\t 0"+ 
				"\t\t\t), 2"+ 
				"\t\t) valor_baixa, "+ 
										
				"\t\t(select "+ 
				"\t\t\tbx.tipo_baixa "+ 
				"\t\tfrom "+ 
				"\t\t\ttb_transacao_baixa bx "+ 
				"\t\twhere "+ 
				"\t\t\tbx.id_transacao = t.id_transacao "+ 
				"\t\t\tand bx.status = 'ATIVO' "+ 
				"\t\torder by "+
				"\t\t\tbx.data_baixa desc "+
				"\t\tlimit 1"+ 
				"\t\t) tipo_baixa, "+ 
				" "+
				"\tround( "+ 
				"\t\t\tCOALESCE( " + 
				"\t\t\t\t( " + 
				"\t\t\t\tSELECT " + 
				"\t\t\t\t\tsum(tti.valor * -1) " + 
				"\t\t\t\tFROM  " + 
				"\t\t\t\t\ttb_transacao_item tti\t " + 
				"\t\t\t\t\t\tJOIN tb_convenio tc  ON tc.id_convenio = tti.id_convenio  " + 
				"\t\t\t\tWHERE  " + 
				"\t\t\t\t\ttti.id_transacao  = t.id_transacao  " + 
				"\t\t\t\t\tAND coalesce(tc.perde_apos_vencimento ,0) = 1 " + 
				"\t\t\t\t\tAND coalesce(tti.data_validade_convenio , t.data_vencimento) < coalesce(max(tr.data_recebimento), CURRENT_DATE())  " + 
				"\t\t\t\t\tand not exists( " + 
				"\t\t\t\t\t\tselect " + 
				"\t\t\t\t\t\t\ttti.id_convenio " + 
				"\t\t\t\t\t\tfrom " + 
				"\t\t\t\t\t\t\ttb_transacao_recebimento trr " + 
				"\t\t\t\t\t\t\t\tjoin tb_transacao_recebimento_encargo ttre on ttre.id_transacao_recebimento = trr.id_transacao_recebimento " + 
				"\t\t\t\t\t\twhere " + 
				"\t\t\t\t\t\t\ttrr.id_transacao = t.id_transacao " + 
				"\t\t\t\t\t\t\tand trr.status='ATIVO' " + 
				"\t\t\t\t\t\t\tand ttre.id_convenio = tti.id_convenio " + 
				"\t\t\t\t\t)" +				
				"\t\t\t\t) " + 
				"\t\t\t\t,0 " + 
				"\t\t\t),2 " + 
				"\t\t) AS valor_perda_convenio " + 
				"\tfrom " + 
				"\t\ttb_transacao t " + 
				"\t\tleft join tb_transacao_recebimento tr on tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' " + 
				"\twhere " + 
				"\t\tt.id_transacao = "+idTransacao+" ";
			
			
			
			
			
			
			
			
			
			ArrayList<TransacaoCalcSituacao> trans = QueryFactory.getInstance().newInstance(TransacaoCalcSituacao.class).select(query, trxx);
			
			if(closeConnection)
				trxx.commitTransaction();
			
			
			
			// With the id filter and aggregates, at most one row is expected. Null means no
			// transaction was found.
			return trans.isEmpty()? null : trans.get(0);
		}
		catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally {	 
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}	        
	}
	
	
	// calcula a situação da transação a partir dos recebimentos, baixas e perdas de convênio
	public Transacao calculaSituacaoTransacao(Transacao transacao, Transaction trxx, Usuario usuario) throws GenericException, RemoteException {		
		
		boolean closeConnection = false;
		
		if(transacao.getIdTransacao() == null) throw new GenericException("Código da transação deve ser informado para calcular a sua situação");
		
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();

			
			// Runs on the same trxx, so the query sees changes made earlier in this transaction.
			TransacaoCalcSituacao calcSituacao = findTransacaoForCalcSituacao(transacao.getIdTransacao(), trxx, usuario);
			
			if(calcSituacao == null) throw new GenericException("Erro ao calcular situação da transação");
			
			transacao.setSituacao(Transacao.ABERTO);
			
			// Any positive payment makes the situation at least PARCIAL. Otherwise write-offs or a
			// zero value decide it, and the default is ABERTO.
			if(calcSituacao.getValorPago() != null && !(calcSituacao.getValorPago() <= 0d)) {
				// existe movimentacao de valor pago
				transacao.setSituacao(Transacao.PARCIAL);
				
				
				// calcula o saldo devedor
				Double saldoDevedor = FinanceiroUtil.soma(calcSituacao.getValor(), calcSituacao.getValorPerdaConvenio() == null ? 0d : calcSituacao.getValorPerdaConvenio(), 2);
				saldoDevedor = FinanceiroUtil.subtrai(saldoDevedor, calcSituacao.getSaldoPago(), 2);
				saldoDevedor = FinanceiroUtil.subtrai(saldoDevedor, calcSituacao.getValorBaixa(), 2);
				
				// se não possui saldo devedor existe a quitação da transação
				if(saldoDevedor <= 0d) {
					transacao.setSituacao(Transacao.PAGO);
				}
				
				
			} else {
				// The situation becomes the write-off type string itself, taken from the latest
				// active write-off.
				if(calcSituacao.getValorBaixa() > 0d && calcSituacao.getTipoBaixa() != null)
					transacao.setSituacao(calcSituacao.getTipoBaixa());
				else if(Double.valueOf(transacao.getValor().doubleValue())==0){
					transacao.setSituacao(Transacao.BAIXADA);
				}
			}
		

			if(closeConnection)
				trxx.commitTransaction();
			
			
			
			return transacao;
		} catch(Exception e) {
			e.printStackTrace();
			
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			throw new GenericException(e);
		}
		finally {	 
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}



	@Override
	public Transacao updateSituacaoTransacao(Transacao transacao, Transaction trxx, Usuario usuario)
			throws GenericException, RemoteException {
		boolean closeConnection = false;
		
		
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			// Reloads the stored row, so the situation is computed from persisted fields rather
			// than from the caller's object.
			Transacao t = (Transacao) findByOnlyPrimaryKey(transacao, trxx, usuario);
					
			t = calculaSituacaoTransacao(t, trxx, usuario);
			
			trxx.update(t, usuario);
			
			if(closeConnection)
				trxx.commitTransaction();
			
			return t;
		}
		catch(Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {	 
			try {
				if(closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

}
