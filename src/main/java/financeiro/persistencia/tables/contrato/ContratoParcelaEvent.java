/*
 * Before an installment is inserted or updated, this recalculates its valorConvenios and
 * valorDescontos from everything on its contract that can reduce it, leaving valor itself
 * untouched. One query gathers five kinds of deduction into ContratoParcelaDedutorRest rows in
 * priority order. When aplicarConvenios is 1, a first pass takes CONVENIO and CUPOM rows off a
 * running balance that starts at the installment value. When aplicarDescontos is 1, a second pass
 * applies DESCONTO rows to whatever the first pass left. Both totals are set on the entity before
 * it is saved.
 */
package financeiro.persistencia.tables.contrato;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.ContratoParcela;
import financeiro.persistencia.tables.Desconto;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class ContratoParcelaEvent implements DAOEvent {
	
	@Override
	public void execute(Object entity, EventType eventType, IUsuario iUsuario, Transaction trx, FacadeFactory facade) throws GenericException {
		
		ContratoParcela parcela = (ContratoParcela) entity;
		
		// Without a contract there are no deductions to look up, and the totals are left as they
		// are.
		if (parcela == null || parcela.getIdContrato() == null) {
			
			return;
		}
		
		// Only the before-events act, because the totals are set on the entity being saved and not
		// stored separately.
		if (!EventType.BEFORE_INSERT.equals(eventType) && !EventType.BEFORE_UPDATE.equals(eventType)) {
			
			return;
		}
				
		try {
			
			Usuario usuario = (Usuario) iUsuario;
			
			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			
			// The union has five branches. The first takes the student's active
			// tb_convenio_pagador rows with positive valor whose dates cover the due date and
			// whose optional period or entry course matches a registration of the contract. The
			// second takes desconto_concedido as a percentage, typed DESCONTO or CONVENIO by the
			// financial config and payment plan, with order -1 when the price-table priority flag
			// is set. The others take the contract's own convenios, its discounts (dropped when
			// their validation flags meet a matching active convenio) and its coupons. Rows sort
			// by ordem_convenio (null as 9999), then by FIELD on tipo_calculo, then by valor
			// descending.
			String query = "select " + 
					"\tt.id_contrato, " + 
					"\tt.valor, " + 
					"\tt.tipo_calculo, " + 
					"\tt.tipo, " + 
					"   t.data_validade_inicio, " + 
					"   t.data_validade_fim, " + 
					"   t.n_parcelas_aplica_convenio, " +
					"\tt.ordem_convenio, " + 
					"\tt.desconto_sob" + 
					"\t from (" + 
					" " + 
					"select " + 
					"     \t-1 as ordem, " + 
					"     \tc.id_contrato, " + 
					"     \tpag.valor as valor, " + 
					"     \tpag.tipo as tipo_calculo, " + 
					"     \t'CONVENIO' as tipo, " + 
					"     \tpag.data_inicio data_validade_inicio, " + 
					"     \tpag.data_fim data_validade_fim, " + 
					"     \tnull n_parcelas_aplica_convenio, " + 
					"   pag.ordem as ordem_convenio, " +
					"\tnull as desconto_sob" + 
					" " + 
					" from " + 
					"     \ttb_contrato c " + 
					" \t\tjoin tb_convenio_pagador pag on (pag.id_pagador = c.id_aluno and pag.tipo_pagador = 'ALUNO') " +
					" where " + 
					"     \tc.id_contrato = '" + parcela.getIdContrato() + "' " + 
					"\tand pag.status = 'ATIVO' " + 
					"\tand pag.valor > 0 " + 
					"\tand '" + parcela.getDataVencimento() + "' BETWEEN pag.data_inicio and pag.data_fim " +
					"\tand ( " + 
					"\t\tpag.id_periodo_letivo is null " + 
					"\t\tor exists(" + 
					"\t\t\tselect x.id_periodo_letivo from tb_matricula x where x.id_contrato = c.id_contrato and x.id_periodo_letivo = pag.id_periodo_letivo " + 
					"\t\t) " + 
					"\t) " + 
					"\tand (" + 
					"\t\tpag.id_aluno_curso_ingresso is null " + 
					"\t\tor exists(" + 
					"\t\t\tselect x.id_aluno_curso_ingresso from tb_matricula x where x.id_contrato = c.id_contrato and x.id_aluno_curso_ingresso = pag.id_aluno_curso_ingresso " + 
					"\t\t) " + 
					"\t) " +
					"union all " + 
					"\tselect " + 
					"\t\t0 as ordem, " + 
					"\t\tc.id_contrato, " + 
					"\t\tcoalesce(c.desconto_concedido,0) as valor, " + 
					"\t\t'PERCENTUAL' tipo_calculo, " + 
					"\t\tIF(cf.tipo_desconto_tabela_preco = 'DESCONTO' AND pp.utilizar_desconto_maximo_tabela_preco = 1, 'DESCONTO' , 'CONVENIO' ) AS tipo, " +
					"\t\tnull data_validade_inicio, " + 
					"\t\tnull data_validade_fim, " + 
					"\t\tnull n_parcelas_aplica_convenio, " +
					"   \tIF(c.id_tabela_preco is not null, IF(cf.priorizar_convenio_tabela_preco = 1, -1, null), null) as ordem_convenio, " + 
					"\t\tnull as desconto_sob " + 
					"\tfrom " + 
					"\t\ttb_contrato c " +
					"\t\tJOIN tb_config_financeiro cf ON cf.id_org = c.id_org " + 
					"\t\tJOIN tb_plano_pagamento pp ON pp.id_plano_pagamento = c.id_plano_pagamento " + 
					"\twhere " + 
					"\t\tc.id_contrato = '" + parcela.getIdContrato() + "' " + 
					"\tunion all " + 
					"\tselect " + 
					"\t\t1 as ordem, " + 
					"\t\tc.id_contrato, " + 
					"\t\tcc.valor as valor, " + 
					"\t\tcc.tipo as tipo_calculo, " + 
					"\t\t'CONVENIO' as tipo, " + 
					"\t\tnull data_validade_inicio, " + 
					"\t\tnull data_validade_fim, " + 
					"\t\tnull n_parcelas_aplica_convenio, " +
					"   \tnull as ordem_convenio, " + 
					"\t\tnull as desconto_sob " + 
					"\tfrom " + 
					"\t\ttb_contrato_convenio cc " + 
					"\t\t\tjoin tb_contrato c on c.id_contrato = cc.id_contrato " + 
					"\twhere " + 
					"\t\tc.id_contrato = '" + parcela.getIdContrato() + "' " + 
					"\tunion all " + 
					"\tselect " + 
					"\t\t2 as ordem, " + 
					"\t\tc.id_contrato, " + 
					"\t\tcc.valor as valor, " + 
					"\t\tcc.tipo as tipo_calculo, " + 
					"\t\t'DESCONTO' as tipo, " + 
					"\t\tcc.data_validade_inicio, " + 
					"\t\tcc.data_validade_fim, " + 
					"\t\tcc.n_parcelas_aplica_desconto, " +
					"   \tnull as ordem_convenio, " + 
					"\t\td.desconto_sob as desconto_sob " + 
					"\tfrom " + 
					"\t\ttb_contrato_desconto cc " + 
					"\t\t\tjoin tb_contrato c on c.id_contrato = cc.id_contrato " + 
					"\t \t\tjoin tb_desconto d on d.id_desconto = cc.id_desconto " + 
					"\twhere " + 
					"\t\tc.id_contrato = '" + parcela.getIdContrato() + "' " + 
					"\t\tand ( " + 
					"\t \t\tcoalesce(d.validar_convenio_nao_reembolsavel, 0) = 0  " + 
					"\t \t\tor ( " + 
					"\t \t\t\tcoalesce(d.validar_convenio_nao_reembolsavel, 0) = 1  " + 
					"\t\t \t\tand not exists ( " + 
					"\t\t\t \t\tselect " + 
					"\t\t\t \t\t\t1 " + 
					"\t\t\t \t\tfrom " + 
					"\t\t\t\t\t\ttb_convenio_pagador pag " + 
					"\t\t\t\t\t\tjoin tb_convenio con on (con.id_convenio = pag.id_convenio) " +
					"\t\t\t\t\twhere " + 
					"\t\t\t\t\t\tpag.id_pagador = c.id_aluno  " + 
					"\t\t\t\t\t\tand pag.tipo_pagador = 'ALUNO' " + 
					"\t\t\t\t\t\tand pag.status = 'ATIVO' " + 
					"\t\t\t\t\t\tand pag.valor > 0  " + 
					"\t\t\t\t\t\tand '" + parcela.getDataVencimento() + "' between pag.data_inicio and pag.data_fim " + 
					"\t\t\t\t\t\tand con.tipo_financiamento like 'NAO_REEMBOLSAVEL%' " +
					"\t\t\t\t) " + 
					"\t\t\t) " + 
					"\t\t) " +
					"\t\tand ( " + 
					"\t \t\tcoalesce(d.validar_convenio, 0) = 0  " + 
					"\t \t\tor ( " + 
					"\t \t\t\tcoalesce(d.validar_convenio, 0) = 1  " + 
					"\t\t \t\tand not exists ( " + 
					"\t\t\t \t\tselect " + 
					"\t\t\t \t\t\t1 " + 
					"\t\t\t \t\tfrom " + 
					"\t\t\t\t\t\ttb_convenio_pagador pag " + 
					"\t\t\t\t\t\tjoin tb_convenio con on (con.id_convenio = pag.id_convenio) " +
					"\t\t\t\t\twhere " + 
					"\t\t\t\t\t\tpag.id_pagador = c.id_aluno  " + 
					"\t\t\t\t\t\tand pag.tipo_pagador = 'ALUNO' " + 
					"\t\t\t\t\t\tand pag.status = 'ATIVO' " + 
					"\t\t\t\t\t\tand pag.valor > 0  " + 
					"\t\t\t\t\t\tand '" + parcela.getDataVencimento() + "' between pag.data_inicio and pag.data_fim " + 
					"\t\t\t\t\t\tand con.deduzir_valor_original = 0 " +
					"\t\t\t\t) " + 
					"\t\t\t) " + 
					"\t\t) " + 
					"   union all " + 
					"\tselect " + 
					"\t\t3 as ordem, " + 
					"\t\tc.id_contrato, " + 
					"\t\tccd.valor as valor, " + 
					"\t\tccd.tipo as tipo_calculo, " + 
					"\t\t'CUPOM' as tipo, " + 
					"\t\tnull data_validade_inicio, " + 
					"\t\tnull data_validade_fim, " + 
					"\t\tnull n_parcelas_aplica_convenio, " +
					"   \tnull as ordem_convenio, " + 
					"\t\tnull as desconto_sob " + 
					"\tfrom " + 
					"\t\ttb_contrato_cupom_desconto ccd " + 
					"\t\t\tjoin tb_contrato c on c.id_contrato = ccd.id_contrato " + 
					"\twhere " + 
					"\t\tc.id_contrato = '" + parcela.getIdContrato() + "' " + 
					") t " +
					"order by " + 
					"\tcoalesce(ordem_convenio, 9999), " +
					"field(t.tipo_calculo, 'PERCENTUAL', 'VALOR'), " +
					"t.valor desc ";
			
			ArrayList<ContratoParcelaDedutorRest> dedutores = om.searchByQuery(query, trx, ContratoParcelaDedutorRest.class, usuario);
			
			// valorParcela is the running balance. It starts at the gross value and shrinks with
			// each convenio or coupon deduction.
			Double valorParcela = parcela.getValor();
			// Totals are reset first, so an update never keeps amounts from an earlier
			// calculation, and they stay 0 when a pass is switched off.
			parcela.setValorConvenios(0.0);
			parcela.setValorDescontos(0.0);
			
			Double valorConvenios = 0.0;
			Double valorDescontos = 0.0;
			
			if (parcela.getAplicarConvenios() != null && parcela.getAplicarConvenios() == 1) {
				
				List<ContratoParcelaDedutorRest> conveniosCupons = dedutores.stream().filter(dedutor -> StringUtil.in(dedutor.getTipo(), new Object[] { "CONVENIO" , "CUPOM" })).collect(Collectors.toList());
				
				for (ContratoParcelaDedutorRest cv : conveniosCupons) {
					
					// Stops once the balance reaches zero, so later rows deduct nothing.
					if (valorParcela <=0 || cv == null) {
						
						break;
					}
					
					// Convênios seguidos com a mesma ordem são somados no seguinte
					if ((conveniosCupons.size()-1) > conveniosCupons.indexOf(cv)) {
						
						ContratoParcelaDedutorRest aux = conveniosCupons.get(conveniosCupons.indexOf(cv)+1);
						
						Integer ordemConvenioAtual = cv.getOrderConvenio();
						Integer ordemConvenioSeguinte = aux.getOrderConvenio();
						
						// Merging happens only for two adjacent rows with equal non-null
						// ordem_convenio. With the same tipoCalculo the values add as they are, so
						// 10% and 5% become 15% on the next row. With mixed types the percentage
						// is turned into money on the current balance and the next row becomes
						// VALOR, so 10% and 50.00 on a balance of 400.00 become 90.00. The
						// continue skips deducting the current row because the next one now
						// carries it, so a run of equal orders collapses into its last row.
						if (ordemConvenioAtual != null && ordemConvenioSeguinte != null && ordemConvenioAtual.compareTo(ordemConvenioSeguinte) == 0) {
							
							Double valorConvenioAtual = null;
							Double valorConvenioSeguinte = null;
							
							if (aux.getTipoCalculo().equals(cv.getTipoCalculo())) {
								
								valorConvenioAtual = cv.getValor();
								valorConvenioSeguinte = aux.getValor();
							}
							else {
								
								if ("PERCENTUAL".equals(cv.getTipoCalculo())) {
									
									valorConvenioAtual = FinanceiroUtil.divide(cv.getValor(), 100.0, 8);
									valorConvenioAtual = FinanceiroUtil.multiplica(valorParcela, valorConvenioAtual,8);
									valorConvenioSeguinte = aux.getValor();
								}
								else if ("PERCENTUAL".equals(aux.getTipoCalculo())) {
									
									valorConvenioSeguinte = FinanceiroUtil.divide(aux.getValor(), 100.0, 8);
									valorConvenioSeguinte = FinanceiroUtil.multiplica(valorParcela, valorConvenioSeguinte,8);
									valorConvenioAtual = cv.getValor();
								}
								
								aux.setTipoCalculo("VALOR");
							}
							
							aux.setValor(FinanceiroUtil.soma(valorConvenioSeguinte, valorConvenioAtual,2));
							
							continue;
						}
					}
					
					Double valorDeducao = 0.0;
					
					// A percentage applies to the current balance, not the gross value: 10% when
					// 400.00 remains deducts 40.00.
					if ("PERCENTUAL".equals(cv.getTipoCalculo())) {
						
						valorDeducao = FinanceiroUtil.divide(cv.getValor(), 100.0, 8);
						valorDeducao = FinanceiroUtil.multiplica(valorParcela, valorDeducao,8);
					}
					else {
						
						// A fixed amount is capped at what remains. Otherwise, balance minus
						// (balance minus amount) yields the amount rounded to two places, so
						// 400.00 and 50.00 give 50.00.
						if (cv.getValor() >= valorParcela) {
							
							valorDeducao = valorParcela;
						}
						else {
							
							valorDeducao = FinanceiroUtil.subtrai(valorParcela, FinanceiroUtil.subtrai(valorParcela, cv.getValor(),2),8);	
						}
					}
					
					valorConvenios = FinanceiroUtil.soma(valorConvenios, valorDeducao,2);
					valorParcela = FinanceiroUtil.subtrai(valorParcela, valorDeducao,2);
				}
				
				parcela.setValorConvenios(valorConvenios);
				
				// When convenios and coupons consume the whole installment, the discount pass is
				// skipped and valorDescontos stays 0.
				if (valorParcela <= 0) {
					
					return;
				}
			}
			
			if (parcela.getAplicarDescontos() != null && parcela.getAplicarDescontos() == 1) {
				
				List<ContratoParcelaDedutorRest> descontos = dedutores.stream().filter(desconto -> "DESCONTO".equals(desconto.getTipo())).collect(Collectors.toList());
				// valorFinal is what is left after the convenios, reduced only by discounts that
				// actually apply. From here on, valorParcela becomes the base that each discount
				// is computed on.
				Double valorFinal = valorParcela;
				
				for (ContratoParcelaDedutorRest d : descontos) {
					
					// The base depends on descontoSob. VALOR_FINAL uses gross minus convenios
					// minus discounts applied so far, any other non-null value uses the gross
					// value, and null uses valorFinal. With gross 500.00 and convenios 100.00, a
					// 10% VALOR_FINAL discount deducts 40.00, while a 10% discount on the gross
					// deducts 50.00.
					if (d.getDescontoSob() != null && d.getDescontoSob().equals(Desconto.VALOR_FINAL)) {
						
						valorParcela = FinanceiroUtil.subtrai(
										FinanceiroUtil.subtrai(parcela.getValor(), 
												parcela.getValorConvenios(), 8), 
												valorDescontos, 8);
					}
					else {
						
						if (d.getDescontoSob() != null) {
							
							valorParcela = parcela.getValor();
						}
						else {
							
							valorParcela = valorFinal;
						}
					}
					
					// Nothing is left to discount, so the remaining rows are ignored.
					if (valorFinal <= 0) {
						
						break;
					}
					
					Double valorDeducao = 0.0;
					
					if ("PERCENTUAL".equals(d.getTipoCalculo())) {
						
						valorDeducao = FinanceiroUtil.divide(d.getValor(), 100.0, 8);
						valorDeducao = FinanceiroUtil.multiplica(valorParcela, valorDeducao,8);
					}
					else {
						
						// A fixed amount uses the same arithmetic as the first pass, yielding
						// d.getValor() rounded to two places before the cap below.
						valorDeducao = FinanceiroUtil.subtrai(valorParcela, FinanceiroUtil.subtrai(valorParcela, d.getValor(),2),8);	
					}
					
					// Each discount is capped at what remains, so a single discount cannot take
					// valorFinal below zero.
					if (valorDeducao >= (valorFinal)) {
						
						valorDeducao = valorFinal;
					}
					
					// The installment number is the text before the first slash of getParcela, so
					// "3/12" gives 3.
					String[] split = parcela.getParcela().split("/");
					
					Integer nr = StringUtil.toInt(split[0].toString(), 0);
					
					// Missing validity bounds are widened. The start becomes the epoch, and
					// because the deprecated Date constructor counts the year from 1900, the end
					// falls far in the future. These writes change the fetched rows themselves.
					d.setDataValidadeInicio(d.getDataValidadeInicio() != null ? d.getDataValidadeInicio() : new Date(0));
					d.setDataValidadeFim(d.getDataValidadeFim() != null ? d.getDataValidadeFim() : new Date(2050, 1, 1));
					
					// A discount counts only when the due date lies within its validity and the
					// installment number does not exceed n_parcelas_aplica_convenio (999 when
					// absent); with a limit of 6, installment 7/12 gets nothing. When it does not
					// count, its deduction is still computed but neither total changes.
					if (DateUtil.between(d.getDataValidadeInicio(), d.getDataValidadeFim(), parcela.getDataVencimento()) && nr <= (d.getnParcelasAplicaDescontos() != null ? d.getnParcelasAplicaDescontos() : 999)) {
						
						valorDescontos = FinanceiroUtil.soma(valorDescontos, valorDeducao,2);
						valorFinal = FinanceiroUtil.subtrai(valorFinal, valorDeducao,2);
					}
				}
				
				parcela.setValorDescontos(valorDescontos);
			}
		}
		catch (Exception e) {
			
			e.printStackTrace();
			
			// A GenericException passes through unchanged and anything else is wrapped, so callers
			// see one exception type.
			if (e instanceof GenericException) {
				
				throw (GenericException) e;
			}
			
			throw new GenericException(e);
		}
	}

}
