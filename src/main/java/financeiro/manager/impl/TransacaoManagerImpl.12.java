package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {

	/**
	 * Calcula o valor de cada item de convenio sobre os itens que aplicam convenio, respeitando a ordem
	 * dos convenios, e retorna o valor da transacao apos a aplicacao dos convenios.
	 * Convenios do tipo Valor sao rateados entre os itens que aplicam convenio; se o valor final da
	 * transacao ficar negativo, os convenios do tipo Valor sao ajustados.
	 */
	@SuppressWarnings("unused")
	public Double calculaValorTransacaoConvenio(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens, Double valorTransacao, Double valorOriginal) throws GenericException {
		// The per-ordem grouping below depends on this ascending sort. It throws when a convenio
		// item has no ordem.
		itensConvenio = ordenarItensConvenio(itensConvenio);

		double valorConvenio = valorTransacao;
		System.out.println("valor transação: " + valorTransacao);
		System.out.println("2. Entrou no calculo dos convenios " + itensConvenio.size());
		double somaConvenioTotal = 0D;
		double somaConvenioDeduzOriginal = 0D;
		double saldoTransacao = valorTransacao;
		// Values are cleared so each call accumulates from scratch. Line 74 turns null into 0 on
		// first use.
		for (TransacaoItem conv : itensConvenio)
			conv.setValor(null);
		int nrItensAplicaConvenio = -1;
		int countItens = 0;
		for (int i = 0; i < itens.size(); i++) {
			ITransacaoItem item = itens.get(i);
			System.out.println("3. \tItem = " + item.descricao());
			// Convenio items can themselves be in the item list; they are never a base for a
			// convenio.
			if (!Validate.eq(item.aplicaConvenio(), 1) || itensConvenio.contains(item)) {
				continue;
			}
			countItens++;
			valorConvenio = item.valor();

			double somaConvenio = 0D;
			Integer ordem = null;
			for (TransacaoItem itemConvenio : itensConvenio) {
				System.out.println("4. \t\tConvenio = " + itemConvenio.descricao());
				// Convenios with the same ordem are all computed on the same base. When the ordem
				// rises, the previous group's total is first applied to the base, so later orders
				// cascade. For example, on an item of 100, ordem 1 at 10% gives -10, and ordem 2
				// at 10% then gives -9 on a base of 90.
				if (ordem != null) {
					if (itemConvenio.getOrdemConvenio().intValue() > ordem.intValue()) {
						// For SUBTRAI items the accumulated sum holds positive values (flipped at
						// line 101). Flipping it back here means the base shrinks by the
						// convenio's size for both operations.
						if (item.operacao() != null && "SUBTRAI".equals(item.operacao())) {
							somaConvenio = somaConvenio * -1;
						}

						valorConvenio = FinanceiroUtil.soma(valorConvenio, somaConvenio, 2);
						somaConvenio = 0D;
					}
				}

				double convenio = 0D;
				if (itemConvenio.getValor() == null) {
					itemConvenio.setValor(0D);
				}
				if ("PERCENTUAL".equals(itemConvenio.getTipoConvenio())) {
					System.out.println("Percentual convenio: " + itemConvenio.getValorConvenio().doubleValue());
					convenio = FinanceiroUtil.multiplica(valorConvenio, itemConvenio.getValorConvenio(), 4);
					convenio = FinanceiroUtil.divide(convenio, 100D, 4);
					System.out.println("valor Percentual convenio: " + convenio);
				} else if ("VALOR".equals(itemConvenio.getTipoConvenio())) {
					// The count of applying items is computed once, the first time a VALOR
					// convenio is met.
					if (nrItensAplicaConvenio < 0) {
						nrItensAplicaConvenio = getNrItensAplicaConvenios(itens);
					}
					if (nrItensAplicaConvenio > 0) {
						// Divide o valor do convenio pelo numero de itens valores, e será um valor rateado para cada item do contrato
						convenio = FinanceiroUtil.divide(itemConvenio.getValorConvenio(), nrItensAplicaConvenio, 4);
					} else {
						convenio = 0D;
					}

					// This only holds on the last applying item, because countItens only reaches
					// the total there. That item also receives the division remainder left by the
					// 4-decimal share.
					if (convenio > 0 && nrItensAplicaConvenio > 0 && nrItensAplicaConvenio == countItens) {
						double valorAjuste = FinanceiroUtil.multiplica(convenio, nrItensAplicaConvenio, 4);
						valorAjuste = FinanceiroUtil.subtrai(itemConvenio.getValorConvenio(), valorAjuste, 4);
						convenio = FinanceiroUtil.soma(convenio, valorAjuste, 2);
					}
				}
				// Convenios are stored as negative amounts. Items whose operacao is SUBTRAI get
				// the opposite sign.
				convenio = convenio * -1;
				if (item.operacao() != null && "SUBTRAI".equals(item.operacao())) {
					convenio = convenio * -1;
				}

				// calcula o saldo da conta e verifica se o convenio não faz com que ele fique negativo
				saldoTransacao = FinanceiroUtil.soma(FinanceiroUtil.soma(valorTransacao, somaConvenioTotal, 2), convenio, 2);
				// The running balance is the transaction value plus every convenio applied so far
				// plus this one. If it would go below zero, the convenio is cut by the overshoot.
				// For example, with value 50, accumulated -40 and convenio -20, the balance is -10
				// and the convenio becomes -10.
				if (saldoTransacao < 0) {
					convenio = FinanceiroUtil.subtrai(convenio, saldoTransacao, 2);
				}
				itemConvenio.setValor(FinanceiroUtil.soma(itemConvenio.getValor(), convenio, 2));
				somaConvenioTotal = FinanceiroUtil.soma(somaConvenioTotal, convenio, 2);
				ordem = itemConvenio.getOrdemConvenio();
				somaConvenio = FinanceiroUtil.soma(somaConvenio, convenio, 2);

				System.out.println("5. \t\tValor = " + convenio);
			}
		}

		ITransacaoItem convAjusteValor = null;
		double percentual = 0D;
		int ordem = -1;
		somaConvenioTotal = 0D;
		for (TransacaoItem conv : itensConvenio) {
			if (conv.getValor() == null) {
				conv.setValor(0D);
			}
			conv.setValor(FinanceiroUtil.arredondar(conv.getValor(), 2));
			somaConvenioTotal = FinanceiroUtil.soma(conv.getValor(), somaConvenioTotal, 2);
			if (conv.get_deduzirValorOriginal() != null && conv.get_deduzirValorOriginal().intValue() == 1) {
				somaConvenioDeduzOriginal = FinanceiroUtil.soma(conv.getValor(), somaConvenioDeduzOriginal, 2);
			}

			// Tracks the summed percentage of the current ordem group. Once it reaches 100 it
			// stops changing, so line 146 sees it.
			if ("PERCENTUAL".equals(conv.getTipoConvenio()) && (percentual < 100D)) {
				if (ordem == conv.getOrdemConvenio().intValue()) {
					percentual = FinanceiroUtil.soma(percentual, conv.getValorConvenio(), 2);
				} else {
					percentual = conv.getValorConvenio();
					ordem = conv.getOrdemConvenio().intValue();
				}
			}
			convAjusteValor = conv;
		}

		valorTransacao = FinanceiroUtil.soma(valorTransacao, somaConvenioTotal, 2);
		valorOriginal = FinanceiroUtil.soma(valorOriginal, somaConvenioDeduzOriginal, 2);

		// When percentual convenios of one ordem cover 100% and less than 0.10 remains, the
		// leftover cents go to the last convenio and the transaction ends at exactly 0.
		if ((valorTransacao < .1) && (convAjusteValor != null) && percentual >= 100D) {
			// elimina os centavos restantes quando os convenios percentuais cobrem 100% da transacao
			double valorAjuste = FinanceiroUtil.multiplica(valorTransacao, -1D, 2);
			convAjusteValor.setValor(FinanceiroUtil.soma(convAjusteValor.valor(), valorAjuste, 2));
			valorTransacao = FinanceiroUtil.soma(valorTransacao, valorAjuste, 2);
		}
		// A negative result is absorbed by the VALOR convenios, and the transaction is returned as
		// 0.
		if ((valorTransacao < 0) && (!Validate.isEmpty(itensConvenio))) {
			itensConvenio = ajustaValorItensConveniosBaseadosNoValor(itensConvenio, itens, valorTransacao);
			valorTransacao = 0D;
		}
		// This runs after the final convenio values are set, because the cost center split
		// reconciles against itemConvenio.getValor().
		this.criarTransacaoCentroCustoConveniosV2(itensConvenio, itens);
		return valorTransacao;
	}

	/**
	 * Metodo para criar o centro de custo para os convenio, de acordo com os itens que aplica o convenio.
	 * Cada item que aplica pro convenio, joga o valor para o centro de custo dele, que depois é transferido
	 * para o item convenio, a logica é para conforme alteração no item, ou alteração dos% do switch/conta do item, o
	 * convenio se altera também.
	 */
	private void criarTransacaoCentroCustoConveniosV2(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens){
		if(Validate.isEmpty(itensConvenio)){
			return;
		}

		for (TransacaoItem itemConvenio : itensConvenio) {
			// One list per convenio. Centers with the same id from different items are merged into
			// a single entry.
			ArrayList<ICentroCusto> centroCusto = new ArrayList<>();
			double total = 0D;

			for (int i = 0; i < itens.size(); i++) {
				ITransacaoItem item = itens.get(i);
				System.out.println("3. \tItem = " + item.descricao());
				if (   item.aplicaConvenio() != null
						&& item.aplicaConvenio().intValue() == 1
						&& !itensConvenio.contains(item) && item.getCentrosCusto() != null && item.getCentrosCusto().size() > 0) {

					for (ICentroCusto ic : item.getCentrosCusto()) {

						RateioCentroCusto rcc = null;
						for (ICentroCusto cc : centroCusto) {
							if (Validate.eq(cc.idCentroCusto(), ic.idCentroCusto())) {
								rcc = (RateioCentroCusto) cc;
								break;
							}
						}
						if (rcc == null) {
							rcc = new RateioCentroCusto();
							rcc.setIdCentroCusto(ic.idCentroCusto());
							rcc.setValor(0D);
							centroCusto.add(rcc);
						}

						// Centers with 0% are kept in the list but receive no value.
						if (!Validate.eq(ic.percentual(), Double.valueOf(0d))) {
							double valor = 0D;

							if ("PERCENTUAL".equals(itemConvenio.getTipoConvenio())) {
								valor = FinanceiroUtil.multiplica(item.valor(), 100d, 2);
								valor = FinanceiroUtil.divide(valor, ic.percentual(), 2);
								valor = FinanceiroUtil.multiplica(valor, itemConvenio.getValorConvenio(), 8);
								valor = FinanceiroUtil.divide(valor, -100d, 2);
							} else {
								valor = FinanceiroUtil.multiplica(item.valor(), -1d, 2);
							}

							rcc.setValor(FinanceiroUtil.soma(rcc.getValor(), valor, 2));
							total = FinanceiroUtil.soma(total, valor, 2);
						}
					}

				}
			}
			itemConvenio.setCentrosCusto(centroCusto);
			// With a zero total, percentages cannot be derived, and the centers keep only their
			// accumulated values.
			if(Validate.eq(Double.valueOf(total), Double.valueOf(0D))){
				continue;
			}
			double totalPerc = 0D;
			for(ICentroCusto rcc: itemConvenio.getCentrosCusto()){
				double perc = FinanceiroUtil.divide(rcc.valor(), total, 6);
				perc = FinanceiroUtil.multiplica(perc, 100d, 4);
				rcc.setPercentual(perc);
				totalPerc = FinanceiroUtil.soma(totalPerc, rcc.percentual(), 4);
			}

			System.out.println("6. \t\tCentros de Custo= " + itemConvenio.getCentrosCusto().size());
			System.out.println("7. \t\tValor do Item Convenio = " + itemConvenio.getValor() + " - Valor Centro = " + total);

			// Rounding differences, and any gap between the convenio value and the summed centers,
			// go to the last center. This makes values add up to the convenio and percentages add
			// up to 100. For example, three centers of 33.3333% leave 0.0001% for the last one.
			double sobra = FinanceiroUtil.subtrai(itemConvenio.getValor(), total, 2);
			double sobraPerc = FinanceiroUtil.subtrai(100d, totalPerc, 4);
			if (itemConvenio.getCentrosCusto() != null && itemConvenio.getCentrosCusto().size() > 0) {
				ICentroCusto centro = itemConvenio.getCentrosCusto().get(itemConvenio.getCentrosCusto().size() - 1);
				centro.setValor(FinanceiroUtil.soma(centro.valor(), sobra, 2));
				centro.setPercentual(FinanceiroUtil.soma(centro.percentual(), sobraPerc, 4));
			}

		}

	}

	/**
	 * Metodo para criar o centro de custo para os convenio, de acordo com os itens que aplica o convenio.
	 * Cada item que aplica pro convenio, replica o rateio do centro de custo pro item, e depois replica
	 * pro convenio.
	 */
	private void criarTransacaoCentroCustoConvenios(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens){
		if(Validate.isEmpty(itensConvenio)){
			return;
		}
		for(int i=0;i<itens.size();i++){
			ITransacaoItem item = itens.get(i);
			System.out.println("3. \tItem = " + item.descricao());
			if(item.aplicaConvenio() != null && item.aplicaConvenio().intValue() == 1 && !itensConvenio.contains(item)){

				for(TransacaoItem itemConvenio: itensConvenio){
					if(item.getCentrosCusto() != null && item.getCentrosCusto().size() > 0){
						// This is the older split. It appends one rateio per center of every
						// applying item, proportional to the convenio value, and the last center
						// absorbs rounding.
						double total = 0D;
						for(ICentroCusto ic: item.getCentrosCusto()){
							RateioCentroCusto rcc = new RateioCentroCusto();
							rcc.setIdCentroCusto(ic.idCentroCusto());
							double valor = FinanceiroUtil.multiplica(itemConvenio.getValor(), ic.percentual(), 8);
							valor = FinanceiroUtil.divide(valor, 100D, 8);
							rcc.setValor(valor);
							rcc.setPercentual(ic.percentual());
							total = FinanceiroUtil.soma(total, valor, 2);
							if(itemConvenio.getCentrosCusto() == null){
								itemConvenio.setCentrosCusto(new ArrayList<>());
							}
							itemConvenio.getCentrosCusto().add(rcc);
						}
						double sobra = FinanceiroUtil.subtrai(itemConvenio.getValor(), total, 2);
						if(itemConvenio.getCentrosCusto() != null && itemConvenio.getCentrosCusto().size() > 0){
							ICentroCusto centro = itemConvenio.getCentrosCusto().get(itemConvenio.getCentrosCusto().size() -1 );
							centro.setValor(FinanceiroUtil.soma(centro.valor(), sobra, 2));
						}
					}
					double totalCentro = 0D;
					for(ICentroCusto rcc: itemConvenio.getCentrosCusto()){
						totalCentro = FinanceiroUtil.soma(totalCentro, rcc.valor(), 8);
					}
					System.out.println("6. \t\tCentros de Custo= " + itemConvenio.getCentrosCusto().size());
					System.out.println("7. \t\tValor do Item Convenio = " + itemConvenio.getValor() + " - Valor Centro = " + totalCentro);

				}
			}
		}
	}

	/**
	 * Ajusta o valor dos convênios do tipo Valor quando o valor da transação fica negativo:
	 * o valor da transação é dividido entre os convênios do tipo Valor e, se ficar alguma
	 * diferença, ela é aplicada no último item de convênio.
	 */
	private ArrayList<TransacaoItem> ajustaValorItensConveniosBaseadosNoValor(ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoItem> itens, Double valorTransacao) {
		ArrayList<TransacaoItem> itensConvenioValor = (ArrayList<TransacaoItem>)itensConvenio.stream()
				.filter(item -> "VALOR".equals(item.getTipoConvenio()))
				.collect(Collectors.toList());

		if(Validate.isEmpty(itensConvenioValor)) {
			return itensConvenio;
		}
		// valorTransacao is negative here, so this is an equal share of the deficit. For example,
		// -30 over 3 VALOR convenios gives a positive 10 to add to each negative convenio.
		Double valorDivisao = FinanceiroUtil.divide(valorTransacao, itensConvenioValor.size(), 4);
		Double valorSubtrairPorItem  = FinanceiroUtil.multiplica(valorDivisao, -1D, 4);
		// Usado para acumular o valor positivo que não foi aplicando no item
		double valorAcumulado = 0D;

		// Sorting in descending order puts the convenios closest to zero first. A share they
		// cannot absorb is carried on to larger convenios.
		itensConvenioValor = ordenaItensConvenioByValor(itensConvenioValor);
		for (TransacaoItem itemValor : itensConvenioValor) {
			System.out.println(itemValor.getDescricao());
			System.out.println(itemValor.getValor());
			// Verifica se é permitido subtrair o item ou não, pois não podemos deixar o item no negativo.
			if (FinanceiroUtil.soma(valorSubtrairPorItem, valorAcumulado, 4) > FinanceiroUtil.multiplica(itemValor.getValor(), -1D,4)) {
				valorAcumulado = FinanceiroUtil.soma(valorAcumulado, valorSubtrairPorItem, 4);
				continue;
			}
			double valorSubtrair = FinanceiroUtil.soma(valorSubtrairPorItem, valorAcumulado, 4);
			double valorAnt = itemValor.getValor();
			double valorSoma = FinanceiroUtil.soma(itemValor.getValor(), valorSubtrair, 4);
			itemValor.setValor(FinanceiroUtil.format2Casas(valorSoma));
			System.out.println(valorSubtrair + " + " + valorAnt + " = " + itemValor.getValor());
			System.out.println("Novo valor " + itemValor.getDescricao());
			System.out.println("Novo valor " + itemValor.getValor());
			// The carry is consumed once it has been applied to a convenio.
			valorAcumulado = 0D;
		}

		// Pode sobrar diferença entre os itens e os convênios, nesse caso, precisamos enxugar o excedente no último item que for Valor.
		double valorItensServicos = itens.stream()
				.filter(servico -> servico.getIdConvenio() == null)
				.mapToDouble(TransacaoItem::getValor)
				.sum();

		double valorItensConvenios = itensConvenio.stream()
				.mapToDouble(TransacaoItem::getValor)
				.sum();

		double diferenca = 0D;
		// Both branches yield the same rounded sum of services plus convenios, and 0 when they net
		// to exactly zero.
		if (valorItensServicos + valorItensConvenios > 0D) {
			diferenca = FinanceiroUtil.soma(valorItensServicos, valorItensConvenios, 2);
		} else if (valorItensServicos + valorItensConvenios < 0D){
			diferenca = FinanceiroUtil.soma(valorItensConvenios, valorItensServicos, 2);
		}

		// The last VALOR convenio, which has the largest magnitude after sorting, absorbs that
		// sum. For example, services 100 and convenios -100.02 give -0.02, so that convenio rises
		// by 0.02.
		TransacaoItem ultimoItem = itensConvenioValor.get(itensConvenioValor.size() - 1);
		ultimoItem.setValor(FinanceiroUtil.subtrai(ultimoItem.getValor(), diferenca, 2));
		return itensConvenio;
	}

	/**
	 * Retorna o número de itens que aplicam convênio
	 */
	private int getNrItensAplicaConvenios(ArrayList<TransacaoItem> itens) {
		int count = 0;
		for (ITransacaoItem item : itens) {
			if (item.aplicaConvenio() != null && item.aplicaConvenio().intValue() == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Valida e ordena os itens de convenio pela ordem do convenio
	 *
	 * @throws GenericException se um item de convenio não possuir a ordem do convenio
	 */
	private ArrayList<TransacaoItem> ordenarItensConvenio(ArrayList<TransacaoItem> itensConvenio) throws GenericException {
		for (TransacaoItem ti : itensConvenio) {
			if ((ti.getIdConvenio() != null) && (ti.getOrdemConvenio() == null)) {
				throw new GenericException("O item '" + ti.getDescricao() + "' referente ao convênio não possui a ordem do convênio.");
			}
		}

		// This sorts in place by ascending ordem. Items without an ordem are not moved by any
		// swap, and items with equal ordem may change their relative order.
		for (int i = 0; i < itensConvenio.size(); i++) {
			for (int j = i + 1; j < itensConvenio.size(); j++) {
				if ((itensConvenio.get(i).getOrdemConvenio() != null) && (itensConvenio.get(j).getOrdemConvenio() != null) && (itensConvenio.get(i).getOrdemConvenio().intValue() > itensConvenio.get(j).getOrdemConvenio().intValue())) {
					TransacaoItem ti = itensConvenio.get(i);
					itensConvenio.set(i, itensConvenio.get(j));
					itensConvenio.set(j, ti);
				}
			}
		}

		return itensConvenio;
	}

	/**
	 * Ordena a lista de itens pelo seu valor, do maior para o menor.
	 */
	public static ArrayList<TransacaoItem> ordenaItensConvenioByValor(ArrayList<TransacaoItem> itensOrdenar) {
		//Ordena a lista
		Comparator<TransacaoItem> comparator = new Comparator<TransacaoItem>() {
			@Override
			public int compare(TransacaoItem item1, TransacaoItem item2) {
				Double v1 = item1.getValor();
				Double v2 = item2.getValor();
				// Values are unboxed, so every item must have a non-null valor.
				if (v1 < v2) {
					return 1;
				} else if (v1 > v2) {
					return -1;
				} else {
					return 0;
				}
			}
		};

		// Sorts the given list in place and returns that same list.
		Collections.sort(itensOrdenar, comparator);
		return itensOrdenar;
	}

	/**
	 * Ajusta os valores dos encargos conforme o valor original
	 *
	 * @param encargos
	 * @param valorOriginalTransacao
	 */
	private ArrayList<TransacaoEncargo> calculaValorTransacaoEncargos(ArrayList<TransacaoEncargo> encargos, Double valorOriginalTransacao) {
		for (TransacaoEncargo te : encargos) {
			double valor = 0D;

			// A PERCENTUAL encargo is rate times original divided by 100, rounded half-even to 4
			// decimals. For example, 2% of 150 gives 3.0000. Other types leave 0.
			if ("PERCENTUAL".equals(te.get_tipoCalculoEncargo())) {
				valor = FinanceiroUtil.multiplica(te.get_valorEncargo(), valorOriginalTransacao, 4);
				BigDecimal v1 = new BigDecimal(valor);
				BigDecimal v2 = new BigDecimal(100);
				valor = v1.divide(v2, 4, BigDecimal.ROUND_HALF_EVEN).doubleValue();
			} else if ("VALOR".equals(te.get_tipoCalculoEncargo())) {
				valor = te.get_valorEncargo();
			}

			te.setValor(valor);
		}

		return encargos;
	}

	private void removeDescontoPercentualDuplicados(ArrayList<TransacaoDesconto> descontos) {
		ArrayList<TransacaoDesconto> retorno = new ArrayList<>();

		Map<Integer, TransacaoDesconto> hmPerc = new WeakHashMap<>();

		// Percentual discounts are keyed by idDesconto, so a later one with the same id replaces
		// the earlier. Non-percentual discounts are kept only when not rateado.
		for (TransacaoDesconto td : descontos) {
			if (Desconto.PERCENTUAL.equals(td.get_tipoCalculoDesconto())) {
				hmPerc.put(td.getIdDesconto(), td);
			} else if (td.getFlagRateado() == null || (td.getFlagRateado().intValue() == 0)) {
				retorno.add(td);
			}
		}

		retorno.addAll(hmPerc.values());

		// The caller's list is replaced in place: non-percentual discounts first, then percentual
		// ones.
		descontos.clear();
		descontos.addAll(retorno);
	}

	/**
	 * Ajusta os valores dos descontos conforme o valor original
	 *
	 * @param descontos
	 * @param valorOriginalTransacao
	 */
	private ArrayList<TransacaoDesconto> calculaValorTransacaoDescontos4(ArrayList<TransacaoDesconto> descontos, Double valorOriginalTransacao, Double valorTransacao, ArrayList<TransacaoItem> itensConvenio, ArrayList<TransacaoDesconto> tDescontos) {
		removeDescontoPercentualDuplicados(descontos);

		ArrayList<TransacaoDesconto> rems = new ArrayList<>();

		for (TransacaoDesconto td : descontos) {
			double valor = 0D;

			double valorCalculo = 0D;
			if (Desconto.VALOR_ORIGINAL.equals(td.get_descontoSobDesconto())) {
				valorCalculo = valorOriginalTransacao;
			} else if (Desconto.VALOR_ORIGINAL_SEM_CONVENIO.equals(td.get_descontoSobDesconto())) {
				// valor original somado aos convenios que não perdem após o vencimento e não deduzem do valor original
				double valorConveniosNaoPerde = 0D;
				for (TransacaoItem conv : itensConvenio) {
					if (conv.get_perdeAposVencimento() != null && conv.get_perdeAposVencimento().intValue() == 0 && (conv.get_deduzirValorOriginal() == null || conv.get_deduzirValorOriginal().intValue() != 1)) {// se não perder
						valorConveniosNaoPerde = FinanceiroUtil.soma(conv.getValor(), valorConveniosNaoPerde, 2); // soma valor dos convenios
					}
				}
				// Convenio values are negative, so this lowers the original value. For example, an
				// original of 200 with -30 in convenios kept after due date gives 170.
				double valor1 = FinanceiroUtil.multiplica(valorConveniosNaoPerde, -1.0D, 2);
				valorCalculo = FinanceiroUtil.subtrai(valorOriginalTransacao, valor1, 2);
			} else {
				valorCalculo = valorTransacao;
			}

			// Subtrai os descontos de ordem anterior com a mesma data limite
			for (TransacaoDesconto tdes : tDescontos) {
				// Discounts of a lower ordem with the same limit date are taken off the base
				// first. Their computed valor is used when present, otherwise their nominal value.
				// For example, 170 minus an earlier 10 gives 160, and 5% of that is 8.
				if (DateUtil.compareOnlyDates(tdes.getDataLimiteDesconto(), td.getDataLimiteDesconto()) == 0) {
					if (tdes.get_ordem() != null && td.get_ordem() != null) {
						if (tdes.get_ordem().intValue() < td.get_ordem().intValue()) {
							valorCalculo = FinanceiroUtil.subtrai(valorCalculo, ((tdes.getValor() != null) ? tdes.getValor() : tdes.get_valorDesconto()), 2);
						}
					}
				}
			}

			if (Desconto.PERCENTUAL.equals(td.get_tipoCalculoDesconto())) {
				valor = FinanceiroUtil.multiplica(td.get_valorDesconto(), valorCalculo, 4);
				valor = FinanceiroUtil.divide(valor, 100D, 4);
			} else if (Desconto.VALOR.equals(td.get_tipoCalculoDesconto())) {
				if (td.getValor() != null) {
					valor = td.getValor();
				} else {
					valor = td.get_valorDesconto();
				}
				// VALOR discounts larger than the transaction are collected here and removed after
				// the loop, since removing from the list while iterating it would throw.
				if (valor > valorTransacao) {
					rems.add(td);
				}
			}

			td.setValor(valor);
		}

		descontos.removeAll(rems);

		return descontos;
	}
}
