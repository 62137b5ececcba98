package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.dre.MovimentacaoCentroCusto;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class MovimentacaoManagerImpl extends ObjectManagerImpl implements MovimentacaoManager {
	@Override
	public void processarDadosCentroCustoTransacao(Integer idTransacao, String statusTransacao, Usuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				trx.startTransaction();
				// The current rows are read into memory before the deletes below, and every row
				// written back comes from this list, so this read must stay ahead of the deletes.
				ArrayList<MovimentacaoCentroCusto> movs = findCentrosCustoTransacao(idTransacao);

				printMovs(movs);
				trx.execute("delete from tb_movimentacao_centro_custo where id_transacao = " + idTransacao);
				trx.execute("delete mcc from tb_movimentacao_centro_custo mcc, tb_transacao t where mcc.id_transacao = t.id_transacao and t.status <> 'ATIVO' and mcc.id_transacao = " + idTransacao);

				Transacao t = new Transacao();
				t.setIdTransacao(idTransacao);
				t = (Transacao) findByPrimaryKey(t, usuario);

				boolean isValidStatusTransacao = true;
				// A null status skips this check. When the stored status differs, or the
				// transaction is not found, nothing is reinserted, but the deletes above still
				// commit and leave the transaction with no cost-center rows.
				if (statusTransacao != null && t != null && !statusTransacao.equals(t.getStatus())){
					isValidStatusTransacao = false;
				}
				
				if (t != null && isValidStatusTransacao){
					TransacaoRecebimento tr = new TransacaoRecebimento();
					tr.setIdTransacao(idTransacao);
					tr.setStatus(Transacao.ATIVO);
					ArrayList<TransacaoRecebimento> recebimentos = findByOthersFields(tr, usuario);
					
					double valorTotalItensAplicaConvenio = 0d;
					int qtdItensAplicaConvenio = 0;
					double valorAjusteConvenio = 0d;
					// The convention base is the positive items flagged aplicaConvenio whose sign
					// matches the transaction.
					for (MovimentacaoCentroCusto itemConv : movs) {
						itemConv.setSituacao(Transacao.ABERTO);
						if (itemConv != null && 
							itemConv.get_aplicaConvenio() != null &&
							itemConv.get_aplicaConvenio().intValue() == 1 &&
							t.getOperacao().equals(PlanoConta.getSinalOperacao(itemConv.get_operacao())) &&
							itemConv.getValor() > 0){
							
							valorTotalItensAplicaConvenio = FinanceiroUtil.soma(itemConv.getValor(), valorTotalItensAplicaConvenio, 2);
							qtdItensAplicaConvenio++;
						}
					}
					ArrayList<MovimentacaoCentroCusto> movsAplicacaoConvenios = new ArrayList<MovimentacaoCentroCusto>();
					ArrayList<MovimentacaoCentroCusto> movsRemoveAplicados = new ArrayList<MovimentacaoCentroCusto>();
					int count = 0;
					for (MovimentacaoCentroCusto conv : movs) {
						if (conv != null && 
							conv.getIdConvenio() != null &&
							conv.getValor() < 0){ //rateio sempre eh negativo
							
							Convenio convenio = new Convenio();
							convenio.setIdConvenio(conv.getIdConvenio());
							convenio = (Convenio) findByPrimaryKey(convenio, usuario);
							
							boolean deduzirOriginal = false;
							//se o valor deste convenio nao eh abatido do total mas eh aplicado aos itens positivos, coloca no rateio, mas deve deduzir do valor original
							if (convenio != null && 
								Validate.eq(convenio.getDeduzirValorOriginal(), 1)){
								deduzirOriginal = true;
							}
							
							count = 0;
							valorAjusteConvenio = 0;
							for (MovimentacaoCentroCusto mov : movs) {
								if (mov != null && 
									mov.get_aplicaConvenio() != null &&
									mov.get_aplicaConvenio().intValue() == 1 &&
									t.getOperacao().equals(PlanoConta.getSinalOperacao(mov.get_operacao())) &&
									mov.getValor() > 0){
									
									count++;
									double percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
									percentual = FinanceiroUtil.divide(percentual, valorTotalItensAplicaConvenio, 4);
									double valorCalcConvenio = FinanceiroUtil.multiplica(conv.getValor(), percentual, 4);
									valorCalcConvenio = FinanceiroUtil.divide(valorCalcConvenio, 100, 2);
									valorAjusteConvenio = FinanceiroUtil.soma(valorCalcConvenio, valorAjusteConvenio, 2);
									
									if (count == qtdItensAplicaConvenio){
										// The last eligible item takes the rounding remainder, so
										// the shares add up exactly to the convention value. With
										// -10.00 over three items of 1.00 each, every share is
										// -3.33 and the third becomes -3.34.
										valorCalcConvenio = FinanceiroUtil.soma(valorCalcConvenio, FinanceiroUtil.subtrai(conv.getValor(), valorAjusteConvenio, 2), 2);
									}
									
									MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone(); //ver se nao precisa de um cloneAll
									// valorCalcConvenio is negative, so the item clone carries a
									// positive share and the convention clone a negative one.
									// Together with the reduced item, the transaction total stays
									// the same.
									movClone.setValor(valorCalcConvenio * -1);
									movClone.setValorConvenio(valorCalcConvenio);
									movClone.setIdConvenio(conv.getIdConvenio());
									movClone.setSituacao(Transacao.BAIXADA);
									mov.setValor(FinanceiroUtil.soma(mov.getValor(), valorCalcConvenio, 2)); //atribui no item do servico para manter o total da transacao
									// With deduzirOriginal, the item is still reduced and the
									// convention row still removed, but neither offsetting BAIXADA
									// clone is kept.
									if (!deduzirOriginal){
										movsAplicacaoConvenios.add(movClone);
									}
									
									movClone = (MovimentacaoCentroCusto) conv.clone();
									movClone.setValor(valorCalcConvenio);
									movClone.setSituacao(Transacao.BAIXADA);
									if (!deduzirOriginal){
										movsAplicacaoConvenios.add(movClone);
									}
									
									// A convention row with no eligible item is never listed here
									// and stays in the list unchanged.
									movsRemoveAplicados.add(conv);
								}
							}
							// conv.getValor() is negative, so this lowers the base. The next
							// convention is then shared over item values already reduced by this
							// one.
							valorTotalItensAplicaConvenio = FinanceiroUtil.soma(valorTotalItensAplicaConvenio, conv.getValor(), 2); //tira o valor do convenio ja aplicado para que o percentual seja aplicado sobre o restante
						}
					}
					movs.removeAll(movsRemoveAplicados);
					movs.addAll(movsAplicacaoConvenios);
					printMovs(movs);
					//distribui as deducoes proporcionalmente entre os itens abertos
					ArrayList<MovimentacaoCentroCusto> movsAplicacaoDeducao = new ArrayList<MovimentacaoCentroCusto>();
					ArrayList<MovimentacaoCentroCusto> movsRemoveDeducao = new ArrayList<MovimentacaoCentroCusto>();
					
					double valorTotalItensAbertoDeducao = 0d;
					int qtdItensDeducao = 0;
					double valorAjusteDeducao = 0d;
					// The deduction base is the open positive items whose sign matches the
					// transaction.
					for (MovimentacaoCentroCusto movD : movs) {
						if (movD != null && 
							Transacao.ABERTO.equals(movD.getSituacao()) &&
							t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao())) &&
							movD.getValor() != null &&
							movD.getValor() > 0){
							
							valorTotalItensAbertoDeducao = FinanceiroUtil.soma(valorTotalItensAbertoDeducao, movD.getValor(), 2);
							qtdItensDeducao++;
						}
					}
					// A deduction is an open item that works against the transaction: a negative
					// item of the same sign, or a positive item of the opposite sign.
					for (MovimentacaoCentroCusto movD : movs) {
						boolean deduzirValor = (movD != null && 
								Transacao.ABERTO.equals(movD.getSituacao()) &&
								t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao())) &&
								movD.getValor() != null &&
								movD.getValor() < 0);
						
						if (!deduzirValor){
							deduzirValor = (movD != null && 
									Transacao.ABERTO.equals(movD.getSituacao()) &&
									!t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao())) &&
									movD.getValor() != null &&
									movD.getValor() > 0);
						}
						
						if (deduzirValor){

							count = 0;
							valorAjusteDeducao = 0;
							for (MovimentacaoCentroCusto mov : movs) {
								if (mov != null && 
									Transacao.ABERTO.equals(mov.getSituacao()) &&
									t.getOperacao().equals(PlanoConta.getSinalOperacao(mov.get_operacao())) &&
									mov.getValor() != null &&
									mov.getValor() > 0){
									
									count++;
									double percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
									percentual = FinanceiroUtil.divide(percentual, valorTotalItensAbertoDeducao, 4);
									double valorCalcDeducao = movD.getValor();
									// The deduction is made negative whatever its stored sign, so
									// it always reduces the target items.
									if (valorCalcDeducao > 0){
										valorCalcDeducao = FinanceiroUtil.multiplica(valorCalcDeducao, -1, 2);
									}
									valorCalcDeducao = FinanceiroUtil.multiplica(valorCalcDeducao, percentual, 4);
									valorCalcDeducao = FinanceiroUtil.divide(valorCalcDeducao, 100, 2);
									valorAjusteDeducao = FinanceiroUtil.soma(valorCalcDeducao, valorAjusteDeducao, 2);
									
									// Same remainder rule as for conventions: the last target
									// absorbs the rounding, so the shares equal the full
									// deduction.
									if (count == qtdItensDeducao){
										double val = movD.getValor();
										if (val > 0){
											val = FinanceiroUtil.multiplica(val, -1, 2);
										}
										
										valorCalcDeducao = FinanceiroUtil.soma(valorCalcDeducao, FinanceiroUtil.subtrai(val, valorAjusteDeducao, 2), 2);
									}
									
									MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone(); //ver se nao precisa de um cloneAll
									movClone.setValor(valorCalcDeducao * -1);
									movClone.setSituacao(Transacao.BAIXADA);
									movClone.setIsItemDedutor(1);
									
									mov.setValor(FinanceiroUtil.soma(mov.getValor(), valorCalcDeducao, 2)); //atribui no item do servico para manter o total da transacao
									movsAplicacaoDeducao.add(movClone);
									
									movClone = (MovimentacaoCentroCusto) movD.clone();
									int m = 1;
									// For an opposite-sign deduction the negative share is written
									// back positive.
									if (!t.getOperacao().equals(PlanoConta.getSinalOperacao(movD.get_operacao()))){
										m = -1;
									}
									movClone.setValor(FinanceiroUtil.multiplica(valorCalcDeducao, m, 2));
									movClone.setSituacao(Transacao.BAIXADA);
									movClone.setIsItemDedutor(1);
									movsRemoveDeducao.add(movD);
									movsAplicacaoDeducao.add(movClone);
								}
							}
							
							double valorDed = movD.getValor();
							if (valorDed < 0){
								valorDed = FinanceiroUtil.multiplica(valorDed, -1, 2);
							}
							
							
							// The absolute deduction comes off the base, matching the amount just
							// taken from the target items.
							valorTotalItensAbertoDeducao = FinanceiroUtil.subtrai(valorTotalItensAbertoDeducao, valorDed, 2); //tira o valor de deducao ja aplicado para que o percentual seja aplicado sobre o restante
							
							printMovs(movsRemoveDeducao);
							printMovs(movsAplicacaoDeducao);
						}
					}
					
					movs.removeAll(movsRemoveDeducao);
					movs.addAll(movsAplicacaoDeducao);
					
					printMovs(movs);
					//calcula o valor aberto total
					double valorOriginalTotal = 0d;
					// Opposite-sign open items are negated, so this is the net open value in the
					// transaction's own direction.
					for (MovimentacaoCentroCusto mov : movs) {
						if (Transacao.ABERTO.equals(mov.getSituacao())){
							
							double valor = mov.getValor();
							if (!t.getOperacao().equals(PlanoConta.getSinalOperacao(mov.get_operacao()))){
								valor = FinanceiroUtil.multiplica(valor, -1, 2);
							}
							
							valorOriginalTotal = FinanceiroUtil.soma(valorOriginalTotal, valor, 2);
						}
					}
					
					for (TransacaoRecebimento rec : recebimentos) {
						calculaRecebimentosCentrosCustoProporcional(rec, movs, valorOriginalTotal, null);
						
						if (rec.getValorDescontos() != null && rec.getValorDescontos() > 0){
							double valorDescontos = rec.getValorDescontos();
							double valorTotalPago = 0;
							double valorAjuste = 0;
							MovimentacaoCentroCusto movAjuste = null;
							for (MovimentacaoCentroCusto mov : movs) {
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento())){
									valorTotalPago = FinanceiroUtil.soma(valorTotalPago, mov.getValor(), 2);
								}
							}
							
							for (MovimentacaoCentroCusto mov : movs) {
								// The check on valorAjuste stops the split once the whole discount
								// is assigned. With no paid total every item would get 100
								// percent, so only the first one is filled.
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento()) && 
									mov.getValor() > 0 &&
									valorAjuste < valorDescontos){
									
									double percentual = 0;
									//sem total pago, o item recebe o valor inteiro
									if (valorTotalPago == 0){
										
										percentual = 100;
										
									}else {
										
										percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
										percentual = FinanceiroUtil.divide(percentual, valorTotalPago, 4);
									}
									
									// Rounding leaves a remainder for the last item touched. A
									// discount of 1.00 over three paid items of 10.00 gives 0.33
									// each, and the last one becomes 0.34.
									double valorDescontosAplicado = FinanceiroUtil.multiplica(valorDescontos, percentual, 2);
									valorDescontosAplicado = FinanceiroUtil.divide(valorDescontosAplicado, 100, 2);
									
									valorAjuste = FinanceiroUtil.soma(valorAjuste, valorDescontosAplicado, 2);
									
									mov.setValorDescontos(valorDescontosAplicado);
									movAjuste = mov;
								}
							}
							
							if (movAjuste != null){
								valorAjuste = FinanceiroUtil.subtrai(valorDescontos, valorAjuste, 2);
								movAjuste.setValorDescontos(FinanceiroUtil.soma(movAjuste.getValorDescontos(), valorAjuste, 2));
							}
						}
						
						if (rec.getValorEncargos() != null && rec.getValorEncargos() > 0){
							double valorEncargos = rec.getValorEncargos();
							double valorTotalPago = 0;
							double valorAjuste = 0;
							MovimentacaoCentroCusto movAjuste = null;
							for (MovimentacaoCentroCusto mov : movs) {
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento())){
									valorTotalPago = FinanceiroUtil.soma(valorTotalPago, mov.getValor(), 2);
								}
							}
							
							for (MovimentacaoCentroCusto mov : movs) {
								// Unlike the discount split, paid items of zero or negative value
								// also take a share of the charges.
								if (Transacao.PAGO.equals(mov.getSituacao()) && 
									rec.getIdTransacaoRecebimento().equals(mov.getIdTransacaoRecebimento()) && 
									valorAjuste < valorEncargos){
									
									double percentual = 0;
									//sem total pago, o item recebe o valor inteiro
									if (valorTotalPago == 0){
										
										percentual = 100;
										
									}else {
										
										percentual = FinanceiroUtil.multiplica(mov.getValor(), 100, 4);
										percentual = FinanceiroUtil.divide(percentual, valorTotalPago, 4);
									}
									
									double valorEncargosAplicado = FinanceiroUtil.multiplica(valorEncargos, percentual, 2);
									valorEncargosAplicado = FinanceiroUtil.divide(valorEncargosAplicado, 100, 2);
									
									valorAjuste = FinanceiroUtil.soma(valorAjuste, valorEncargosAplicado, 2);
									
									mov.setValorEncargos(valorEncargosAplicado);
									movAjuste = mov;
								}
							}
							
							if (movAjuste != null){
								valorAjuste = FinanceiroUtil.subtrai(valorEncargos, valorAjuste, 2);
								movAjuste.setValorEncargos(FinanceiroUtil.soma(movAjuste.getValorEncargos(), valorAjuste, 2));
							}
						}
					}
					
					ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
					config.setId_org(t.getId_org());
					config = (ConfiguracaoFinanceiro) findByCache(config, usuario);

					ArrayList<MovimentacaoCentroCusto> ccsEncargosDescontos = new ArrayList<MovimentacaoCentroCusto>();

					Integer idPlanoContaEncargos = null;
					Integer idPlanoContaDescontos = null;
					
					// The charge and discount accounts come from the organization configuration,
					// chosen by operation. Both must be set, or no extra rows are created.
					if (config != null && 
						Transacao.RECEITA.equals(t.getOperacao()) && 
						config.getIdPlanoContaProcessaDadosEncargos() != null &&
						config.getIdPlanoContaProcessaDadosDescontos() != null){
						
						idPlanoContaEncargos = config.getIdPlanoContaProcessaDadosEncargos();
						idPlanoContaDescontos = config.getIdPlanoContaProcessaDadosDescontos();
						
					}else if (config != null && 
							Transacao.DESPESA.equals(t.getOperacao()) && 
							config.getIdPlanoContaProcessaDadosEncargosDespesas() != null &&
							config.getIdPlanoContaProcessaDadosDescontosDespesas() != null){
						
						idPlanoContaEncargos = config.getIdPlanoContaProcessaDadosEncargosDespesas();
						idPlanoContaDescontos = config.getIdPlanoContaProcessaDadosDescontosDespesas();
					}

					if (config != null && 
						idPlanoContaEncargos != null && 
						idPlanoContaDescontos != null){
						
						for (MovimentacaoCentroCusto mov : movs) {
							// Each clone moves the charge or discount into its own plan account
							// with the nested amounts zeroed, so the clone does not carry them a
							// second time. The clones are added only after this loop, so the list
							// is not changed while it is being walked.
							if (mov.getValorEncargos() != null && mov.getValorEncargos() > 0){
								//adiciona o registro do planocontaencargo
								MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone();
								movClone.setValor(mov.getValorEncargos());
								movClone.setIsEncargoDesconto(1);
								movClone.setValorEncargos(0d);
								movClone.setValorDescontos(0d);
								movClone.setIdPlanoConta(idPlanoContaEncargos);
								ccsEncargosDescontos.add(movClone);
							}
							
							if (mov.getValorDescontos() != null && mov.getValorDescontos() > 0){
								//adiciona o registro do planocontadesconto
								MovimentacaoCentroCusto movClone = (MovimentacaoCentroCusto) mov.clone();
								movClone.setValor(mov.getValorDescontos());
								movClone.setIsEncargoDesconto(1);
								movClone.setValorEncargos(0d);
								movClone.setValorDescontos(0d);
								movClone.setIdPlanoConta(idPlanoContaDescontos);
								ccsEncargosDescontos.add(movClone);
							}
						}
					}
					
					movs.addAll(ccsEncargosDescontos);
					
					for (MovimentacaoCentroCusto mcc : movs) {
						if (mcc.getSituacao() == null){
							mcc.setSituacao(Transacao.ABERTO);
						}
						// Longer text keeps its first 999 characters. A null item throws here and
						// rolls back everything.
						if (mcc.getItem().length() > 1000){
							mcc.setItem(mcc.getItem().substring(0, 999));
						}
						mcc.setDadosBasicos(usuario, true);
						trx.insert(mcc, usuario);
					}
					
					// This is reached only after the rows are rebuilt. A skipped transaction is
					// left unmarked.
					trx.execute("update tb_transacao t set t.dados_processados = 1 where t.id_transacao = " + t.getIdTransacao() + " ");
				}
				
				trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
			
			
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				// An exception thrown here replaces any exception already leaving the try block.
				throw new GenericException(e);
			}
		}
	}
	
	public void printMovs(ArrayList<MovimentacaoCentroCusto> movs) {
	}
}
