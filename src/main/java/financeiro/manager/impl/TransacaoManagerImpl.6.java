package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimentoEncargo;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

	/**
	 * Returns null for a missing transaction or id. Null lists are loaded from the database. Items
	 * may be changed in place and are set back on t.
	 */
	@Override
	public Transacao calculaEncargosEDescontos(Transacao t, ArrayList<TransacaoEncargo> encargos, ArrayList<TransacaoDesconto> descontos, ArrayList<TransacaoItem> itens, Date dataRecebimento, Usuario usuario , Transaction trxParam) throws java.rmi.RemoteException, GenericException {
		if (t == null || t.getIdTransacao() == null)
			return null;
		boolean closeConnection = false;
		// The transaction is owned here only when none is passed in. Commit and close happen only
		// in that case, but rollback on error always happens.
		Transaction trx = trxParam;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			if (descontos == null)
				descontos =  findTransacaoDescontoValidoByIdTransacao(t.getIdTransacao(), usuario, trx);
			if (encargos == null)
				encargos = findTransacaoEncargoValidoByIdTransacao(t.getIdTransacao(), usuario, trx);
			if (descontos == null)
				descontos = new ArrayList<TransacaoDesconto>(0);
			if (encargos == null)
				encargos = new ArrayList<TransacaoEncargo>(0);

			// Iterate over a copy so that removing from encargos does not throw
			// ConcurrentModificationException. Agreement-loss charges are dropped here because the
			// item loop rebuilds them. The caller's list is changed too.
			ArrayList<TransacaoEncargo> al = new ArrayList<TransacaoEncargo>();
			al.addAll(encargos);
			for (TransacaoEncargo te : al) 
				if (te.isConvenio())
					encargos.remove(te);

			if (itens == null){
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(t.getIdTransacao());
				itens = findByOthersFields(ti, trx, usuario);
			}
			Double valorAPagar = new Double(0);

			Date dataVencimento = t.getDataVencimento();

			// The due date moves to the next business day only when that day equals the receipt
			// date, so a late slip is not charged for a weekend or holiday.
			Date temp = getProximoDiaUtilFeriado(dataVencimento, this, usuario);
			//se o proximo dia util de vencimento se iguala a data de recebimento -> essa é a data de vencimento do boleto/segunda via
			if(DateUtil.compareOnlyDates(temp, dataRecebimento)==0){
				dataVencimento = temp;
			}

			// A payment date later than the due date becomes the date charges are counted to.
			if(t.getDataPagamento() != null && DateUtil.compareOnlyDates(t.getDataPagamento(), dataVencimento) == 1)
				dataVencimento = t.getDataPagamento();

			// Outstanding amount is value minus amount paid minus write-off. Example: 100 - 30 -
			// 10 = 60.
			valorAPagar = FinanceiroUtil.subtrai(t.getValor(), t.getValorPagoReal() == null ? 0 : t.getValorPagoReal(), 2);
			if(t.getValorBaixa() != null && t.getValorBaixa() > 0)
				valorAPagar = FinanceiroUtil.subtrai(valorAPagar, t.getValorBaixa(), 2);
			
			// base de calculo de juros/multa, acrescida do valor das perdas de convenio
			Double valorBaseCalculoEncargo = valorAPagar;

			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			cf.setId_org(t.getId_org() != null ? t.getId_org() : usuario.getId_org());
			cf = (ConfiguracaoFinanceiro) findByCache(cf, usuario);

			// Thrown inside the try, so it is rolled back and wrapped again in GenericException.
			if (cf == null || cf.getIdConfigFinanceiro() == null)
				throw new GenericException("Necessário inserir a configuração financeiro em Preferências>>Configurações>>Financeiros Gerais e inserir a configuração do encargo para perda de convênio.");

			boolean perdaConvenio = false;
			boolean possuiConvenios = false;
			boolean perdaConvAplicaDesc = false;
			for (TransacaoItem item : itens){
				//Em reembolso de convenio nao se avalia a perda de convenio dos itens.
				if(!Transacao.REEMBOLSO_CONVENIO.equals(t.getOrigem())){
					boolean perdeAposVencimento = false;
					boolean jaBaixado = false;
					// Only perdaConvenio resets per item. perdaConvAplicaDesc and possuiConvenios
					// stay set once any item sets them, and the discount filter reads them.
					perdaConvenio = false;
					Integer diaLimite = null; 
					String tipoVencimento = null;
					boolean considerarSabado=false;
					Double valorPerdaConvenioSemDeducao = 0.0;

					if(item.getIdConvenio() != null){
						Convenio c = new Convenio();
						c.setIdConvenio(item.getIdConvenio());
						c = (Convenio) findByPrimaryKey(c,trx, usuario);
						if(c != null && c.getPerdeAposVencimento() != null && c.getPerdeAposVencimento() == 1){
							possuiConvenios = true;

							TransacaoRecebimentoEncargo tre = new TransacaoRecebimentoEncargo();
							tre.set_idTransacao(t.getIdTransacao());
							tre.setIdConvenio(item.getIdConvenio());
							tre.set_statusTransacaoRecebimento("ATIVO");
							ArrayList<TransacaoRecebimentoEncargo> recebs = findByOthersFields(tre, trx, usuario);

							Double saldoConveniosPerdidos = 0.; 
							for(TransacaoRecebimentoEncargo rec : recebs){
								saldoConveniosPerdidos = FinanceiroUtil.soma(saldoConveniosPerdidos, rec.getValor(), 2);
							}
							// Agreement items hold negative values, so the value is negated. If
							// receipts cover it, there is no loss. Otherwise the item is
							// overwritten with the negated remainder: -50 with 20 received becomes
							// -30.
							Double valorConvenio = FinanceiroUtil.multiplica(item.getValor(), -1., 2);

							if(c.getTipoLimiteValidade().equals(Convenio.DIA_MES) && c.getDiaLimite() != null){
								considerarSabado  = Validate.eq(c.getConsiderarSabadosComoDiaUtil(), 1);
								diaLimite = c.getDiaLimite();
								tipoVencimento = c.getTipoVencimento();
							}

							// Keeps the full agreement value before deducting receipts, because
							// the interest base below grows by the whole value. Example: item -50
							// with 20 received gives a charge of 30, but the base grows by 50.
							valorPerdaConvenioSemDeducao = valorConvenio;

							if(saldoConveniosPerdidos >= valorConvenio)
								perdeAposVencimento = false;
							else{
								perdeAposVencimento = true;
								item.setValor(FinanceiroUtil.subtrai(valorConvenio, saldoConveniosPerdidos, 2));
								item.setValor(FinanceiroUtil.multiplica(item.getValor(), -1., 2));
							}

							// A sibling item of type PERDA_CONVENIO that references this item
							// means the loss is already recorded, so no second charge is created.
							for (TransacaoItem i : itens){
								if(item.getIdTransacaoItem().equals(i.getIdReferencia()) &&  TransacaoEncargo.PERDA_CONVENIO.equals(i.getTipo())){
									jaBaixado = true;
									break;
								}
							}
						}
					}
					if(!jaBaixado){
						Date conv = dataVencimento;
						if (item.getDataValidadeConvenio() != null)
							conv = item.getDataValidadeConvenio();
						conv = getProximoDiaUtilFeriado(conv, this, usuario);

						Date t1 = t.getDataVencimento();
						if (item.getDataValidadeConvenio() != null)
							t1 = item.getDataValidadeConvenio();
						t1 = getProximoDiaUtilFeriado(t1, this, usuario);

						// Loss is immediate if either adjusted date is before the receipt date.
						// Otherwise it depends on the day-limit rule, and only when diaLimite was
						// set.
						if(DateUtil.compareOnlyDates(conv, dataRecebimento) >= 0 && DateUtil.compareOnlyDates(t1, dataRecebimento) >= 0){
							if(diaLimite != null){
								// Takes the earlier of the two dates and moves it to diaLimite of
								// that month. Date.setDate rolls over, so day 31 in a 30-day month
								// lands on the 1st of the next month.
								Date dataConv = new Date(DateUtil.compareOnlyDates(conv, t1) < 0 ? conv.getTime() : t1.getTime());

								dataConv.setDate(diaLimite);

								// An explicit validity date replaces the computed limit day.
								if(item.getDataValidadeConvenio() != null)
									dataConv = item.getDataValidadeConvenio();


								// tipoVencimento is non-null here because it is assigned together
								// with diaLimite.
								if(tipoVencimento.equals(Convenio.DIA_UTIL)){
									dataConv = getContaDiaUtil(dataConv, this, usuario, considerarSabado);
								}

								if(tipoVencimento.equals(Convenio.VENCIMENTO_UTIL)){
									dataConv = getProximoDiaUtilFeriado(dataConv, this, usuario);
								}

								if(tipoVencimento.equals(Convenio.VENCIMENTO_UTIL_ANT)){
									dataConv = getDiaUtilAnteriorFeriado(dataConv, this, usuario);
								}

								if (DateUtil.compareOnlyDates(dataConv, dataRecebimento) < 0){
									perdaConvenio = true;
									perdaConvAplicaDesc = true;
								}
							}
						}
						else {
							perdaConvenio = true;
							perdaConvAplicaDesc = true;
						}

						// A charge is created only when a balance remains after receipts and the
						// loss applies. Its value is the positive remainder.
						if(perdeAposVencimento && perdaConvenio){
							TransacaoEncargo te = new TransacaoEncargo(); 
							te.setDescricao("Perda de convênio: " + item.getDescricao());
							te.setIdTransacao(t.getIdTransacao());
							te.setPeriodo(TransacaoEncargo.VISTA);
							te.set_periodoEncargo("VISTA");
							te.setValor((item.getValor() * -1.));
							te.set_idPlanoConta(item.getIdPlanoConta());
							te.setConvenio(true);
							te.setIdEncargo(cf.getIdEncargoPerdaConvenio());
							te.setIdConvenio(item.getIdConvenio());
							te.set_idReferencia(item.getIdTransacaoItem());
							encargos.add(te);

							valorBaseCalculoEncargo = FinanceiroUtil.soma(valorBaseCalculoEncargo, valorPerdaConvenioSemDeducao, 2);
						}
					}
				} else {
					// The origin does not change inside the loop, so a reimbursement breaks on the
					// first item and no item is checked for agreement loss.
					break;
				}
			}

			Double valorDescontos = new Double(0);
			Double valorEncargos = new Double(0);
			Integer ordemDesconto = null;
			Date dataLimiteDesconto = null;

			t.setDescontos(new ArrayList<TransacaoDesconto>());
			for (TransacaoDesconto transacaoDesconto : descontos) {
				// A discount flagged for agreement loss is skipped when the transaction has losing
				// agreements but none was lost.
				if(transacaoDesconto.get_aplicarDescontoSobPerdaConvenio() != null && transacaoDesconto.get_aplicarDescontoSobPerdaConvenio() == 1 && !perdaConvAplicaDesc && possuiConvenios)
					continue;

				Double desconto = calculaDesconto(transacaoDesconto, dataVencimento, dataRecebimento, usuario);
				if (desconto != null) {
					// A discount with a higher order than the last accepted one is skipped, unless
					// it shares that discount's limit date. Example: orders 1 then 2 with
					// different dates gives only order 1.
					if(transacaoDesconto.get_ordem() == null || ordemDesconto == null || transacaoDesconto.get_ordem() <= ordemDesconto || (dataLimiteDesconto != null && DateUtil.compareOnlyDates(dataLimiteDesconto, transacaoDesconto.getDataLimiteDesconto()) == 0)){
						ordemDesconto = transacaoDesconto.get_ordem();
						dataLimiteDesconto = transacaoDesconto.getDataLimiteDesconto();
						valorDescontos = FinanceiroUtil.soma(valorDescontos, desconto, 2);
						t.getDescontos().add(transacaoDesconto);
					}
				}
			}

			t.setEncargos(new ArrayList<TransacaoEncargo>());
			for (TransacaoEncargo transacaoEncargo : encargos) {

				TransacaoRecebimentoEncargo tre = new TransacaoRecebimentoEncargo();
				tre.set_idTransacao(t.getIdTransacao());
				tre.setIdEncargo(transacaoEncargo.getIdEncargo());
				tre.set_statusTransacaoRecebimento("ATIVO");
				ArrayList<TransacaoRecebimentoEncargo> recebs = findByOthersFields(tre,trx, usuario);

				Double saldoEncargosAplicados = 0.;
				Integer dias = DateUtil.diferencaDias(t.getDataVencimento(), dataRecebimento);
				for(TransacaoRecebimentoEncargo rec : recebs){
					double valorTotal = FinanceiroUtil.multiplica(rec.getValor(), dias, 2);
					saldoEncargosAplicados = FinanceiroUtil.soma(saldoEncargosAplicados, valorTotal , 2);
				}

				Double encargo = null;

				Boolean considerarDiaUtil = true;
				
				// When a payment date exists, charges are computed without business-day
				// adjustment.
				if(t.getDataPagamento() != null)
					considerarDiaUtil = false;

				encargo = calculaEncargo(valorBaseCalculoEncargo, transacaoEncargo, dataVencimento, dataRecebimento, cf, considerarDiaUtil, usuario);
				if (encargo != null) {
					transacaoEncargo.setValorTotal(encargo);
					valorEncargos = FinanceiroUtil.soma(valorEncargos, encargo, 2);
					t.getEncargos().add(transacaoEncargo);
				}
			}

			t.setItens(itens);
			// valorDevedor keeps the amount before discounts and charges are applied.
			t.setValorDevedor(valorAPagar);

			// Final amount is outstanding minus discounts plus charges. Example: 60 - 5 + 3 = 58.
			valorAPagar = FinanceiroUtil.subtrai(valorAPagar, valorDescontos, 2);
			valorAPagar = FinanceiroUtil.soma(valorAPagar, valorEncargos, 2);

			t.setValorAPagar(valorAPagar);
			t.setValorEncargos(valorEncargos);
			t.setValorDescontos(valorDescontos);

			// Receives the whole discount list, applied or not.
			t.setDescontosPerdidos(descontos);

			if (closeConnection) {
				trx.commitTransaction();
			}
			return t;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();					
			}
			throw new GenericException(e);
		} finally {
			// An exception thrown while closing replaces any earlier exception or return value.
			try {
				if (closeConnection)
					trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Computed for today's date. Returns 0.0 for a null id, a paid or cancelled transaction, a
	 * null result, or a caught exception.
	 */
	@Override
	public Double calculaValorDevedorTransacaoReport(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		try {
			t = (Transacao) findByPrimaryKey(t, null);
			if(!Transacao.PAGO.equals(t.getSituacao()) && !Transacao.CANCELADO.equals(t.getSituacao())){
				t = calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(), usuario);
				if(t != null && t.getValorAPagar() != null)
					return t.getValorAPagar();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return 0.0;
	}

	@Override
	public Double calculaValorEncargosTransacaoReport(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		try {
			t = (Transacao) findByPrimaryKey(t, null);
			if(!Transacao.PAGO.equals(t.getSituacao()) && !Transacao.CANCELADO.equals(t.getSituacao())){
				t = calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(), usuario);
				if(t != null && t.getValorEncargos() != null)
					return t.getValorEncargos();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return 0.0;
	}


	@Override
	public Double calculaValorDescontosTransacaoReport(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		try {
			t = (Transacao) findByPrimaryKey(t, null);
			if(!Transacao.PAGO.equals(t.getSituacao()) && !Transacao.CANCELADO.equals(t.getSituacao())){
				t = calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(), usuario);
				if(t != null && t.getValorDescontos() != null)
					return t.getValorDescontos();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return 0.0;
	}

	/**
	 * Computes only charges, for today. Agreement loss here needs just the due date to be past,
	 * with no limit-day rule and no write-off deduction. Returns null when the transaction is not
	 * found.
	 */
	@Override
	public Double calculaEncargosEDescontos(Integer idTransacao, Usuario usuario) {
		if(idTransacao == null)
			return 0.0;
		Transacao t = new Transacao();
		t.setIdTransacao(idTransacao);
		ArrayList<TransacaoEncargo> encargos = new ArrayList<TransacaoEncargo>();
		ArrayList<TransacaoItem> itens = new ArrayList<TransacaoItem>();
		Date dataRecebimento = DateUtil.getSQLDate();
		try {
			t = (Transacao) findByPrimaryKey(t, null);

			ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
			cf.setId_org(usuario.getId_org());
			cf = (ConfiguracaoFinanceiro) findByCache(cf, usuario);

			if (t == null || t.getIdTransacao() == null)
				return null;

			TransacaoEncargo trxEnc = new TransacaoEncargo();
			trxEnc.setIdTransacao(t.getIdTransacao());
			encargos =  findByOthersFields(trxEnc, usuario);
			ArrayList<TransacaoEncargo> al = new ArrayList<TransacaoEncargo>();
			al.addAll(encargos);
			for (TransacaoEncargo te : al) 
				if (te.isConvenio())
					encargos.remove(te);

			TransacaoItem ti = new TransacaoItem();
			ti.setIdTransacao(t.getIdTransacao());
			itens = findByOthersFields(ti, usuario);

			Date dataVencimento = t.getDataVencimento();

			if(t.getDataPagamento() != null && DateUtil.compareOnlyDates(t.getDataPagamento(), dataVencimento) == 1)
				dataVencimento = t.getDataPagamento();

			Double valorAPagar = new Double(0);

			valorAPagar = FinanceiroUtil.subtrai(t.getValor(), t.getValorPagoReal() == null ? 0 :  t.getValorPagoReal(), 2);


			boolean parcelaAtrazo = false;
			if (DateUtil.compareOnlyDates(dataVencimento,dataRecebimento) < 0)
				parcelaAtrazo = true;

			for (TransacaoItem item : itens){
				boolean perdeAposVencimento = false;
				if(item.getIdConvenio() != null){
					Convenio c = new Convenio();
					c.setIdConvenio(item.getIdConvenio());
					c = (Convenio) findByPrimaryKey(c, usuario);
					if(c != null && c.getPerdeAposVencimento() != null && c.getPerdeAposVencimento() == 1)
						perdeAposVencimento = true;
				}else if (item.getIdConvenio() != null){
					if(item.get_perdeAposVencimento() != null && item.get_perdeAposVencimento() == 1)
						perdeAposVencimento = true;
				}

				if(perdeAposVencimento && parcelaAtrazo){
					TransacaoEncargo te = new TransacaoEncargo(); 
					te.setDescricao("Perda de convênio: " + item.getDescricao());
					te.setIdTransacao(t.getIdTransacao());
					te.setPeriodo(TransacaoEncargo.VISTA);
					te.set_periodoEncargo("VISTA");
					te.setValor((item.getValor() * -1.));
					te.setConvenio(true);
					encargos.add(te);
				}
			}

			Double valorEncargos = new Double(0.);
			t.setEncargos(new ArrayList<TransacaoEncargo>());
			for (TransacaoEncargo transacaoEncargo : encargos) {
				Double encargo = calculaEncargo(valorAPagar, transacaoEncargo, dataVencimento, dataRecebimento, cf, usuario);
				if (encargo != null) {
					transacaoEncargo.setValorTotal(encargo);
					valorEncargos = FinanceiroUtil.soma(valorEncargos, encargo, 2);
					t.getEncargos().add(transacaoEncargo);
				}
			}
			t.setValorEncargos(valorEncargos);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// After a caught exception this returns whatever charges t already holds, which may be
		// null.
		return t.getValorEncargos();
	}

	/**
	 * Sums the raw value of every discount, with no date or order rules.
	 */
	@Override
	public Double calculaDescontosContrato(Integer idTransacao, Usuario usuario) throws java.rmi.RemoteException, GenericException{
		if(idTransacao == null)
			return 0.0;
		ArrayList<TransacaoDesconto> descontos = new ArrayList<TransacaoDesconto>();

		TransacaoDesconto trxDesc = new TransacaoDesconto();
		trxDesc.setIdTransacao(idTransacao);

		descontos = findByOthersFields(trxDesc, usuario);

		Double valorDescontos = new Double(0);
		for (TransacaoDesconto transacaoDesconto : descontos) {
			Double desconto = transacaoDesconto.getValor();
			if (desconto != null) 
				valorDescontos = FinanceiroUtil.soma(valorDescontos, desconto, 2);
		}

		return valorDescontos;
	}
}
