/*
 * Holds one budget-versus-actual row. It extends DreGerencialCC, which supplies the monthly values
 * read through getValorJan and the like, and adds twelve monthly budgeted values plus a budget
 * total, read through a default query that joins the budget tables to tb_dre_gerencial by year.
 * Per-month differences and percentages are not stored; they are computed on each call from the
 * parent's value and this class's budgeted value. getValorMes reads one integer index space that
 * covers parent, budgeted, difference and percentage values, so a caller can fetch any column by
 * number. getValorMesOrcamento turns a month plus a field name into that index, and
 * getColorRenderer supplies colours by a count.
 */
package financeiro.persistencia.tables.orcamento;

import base.beansutils.FinanceiroUtil;

import financeiro.persistencia.tables.dre.DreGerencialCC;

import java.awt.Color;
import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * Maps to tb_orcamento under alias po, takes ids from gen_tb_orcamento and lists id_org in
 * excludeFields. The default query inner-joins conta, item and parcela rows below each budget, so
 * a budget with no parcela row, or whose year has no tb_dre_gerencial row, drops out of the
 * results.
 */
@Table(value = "tb_orcamento po", generator = "gen_tb_orcamento", excludeFields = { "id_org" })
@QueryDefault(alias = "po", from = " tb_orcamento po " +
				"inner join tb_dre_gerencial dre on dre.ano = po.ano " +
				"inner join tb_orcamento_conta oc on oc.id_orcamento = po.id_orcamento " + 
				"inner join tb_orcamento_item oi on oi.id_orcamento_conta = oc.id_orcamento_conta "+
				"inner join tb_orcamento_parcela op on op.id_orcamento_item = oi.id_orcamento_item ",
			  where = " dre.ano = po.ano ")
public class PesquisaOrcamento extends DreGerencialCC implements Serializable {
	private String idOrcamento;		
	// Its getter is marked @Field, unlike the monthly values, which carry @Lookup; getValorMes
	// never reads it.
	private Double valorOrc;
	// Budgeted January value, returned by getValorMes at index 14 and read by the January
	// difference and percentage getters; the next eleven fields follow the same pattern at indexes
	// 15 to 25.
	private Double valorOrcJan;
	private Double valorOrcFev;
	private Double valorOrcMar;
	private Double valorOrcAbr;
	private Double valorOrcMai;
	private Double valorOrcJun;
	private Double valorOrcJul;
	private Double valorOrcAgo;
	private Double valorOrcSet;
	private Double valorOrcOut;
	private Double valorOrcNov;
	private Double valorOrcDez;
	private Double valorOrcTotal;
	private Double valorDifJan;
	private Double valorDifFev;
	private Double valorDifMar;
	private Double valorDifAbr;
	private Double valorDifMai;
	private Double valorDifJun;
	private Double valorDifJul;
	private Double valorDifAgo;
	private Double valorDifSet;
	private Double valorDifOut;
	private Double valorDifNov;
	private Double valorDifDez;
	private Double valorDifTotal;
	private Double valorPerJan;
	private Double valorPerFev;
	private Double valorPerMar;
	private Double valorPerAbr;
	private Double valorPerMai;
	private Double valorPerJun;
	private Double valorPerJul;
	private Double valorPerAgo;
	private Double valorPerSet;
	private Double valorPerOut;
	private Double valorPerNov;
	private Double valorPerDez;
	private Double valorPerTotal;
	// Read through a lookup on column percentual_realizado; nothing else in this class uses it.
	private Double percentualRealizado;

	public String getIdOrcamento() {
		return idOrcamento;
	}
	public void setIdOrcamento(String idOrcamento) {
		this.idOrcamento = idOrcamento;
	}
	
	// Every monthly budget getter names column valor on alias dre and differs only in its alias,
	// valor_orc_jan through valor_orc_dez.
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_jan")
	public Double getValorOrcJan() {
		return valorOrcJan;
	}
	public void setValorOrcJan(Double valorOrcJan) {
		this.valorOrcJan = valorOrcJan;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_fev")
	public Double getValorOrcFev() {
		return valorOrcFev;
	}
	public void setValorOrcFev(Double valorOrcFev) {
		this.valorOrcFev = valorOrcFev;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_mar")
	public Double getValorOrcMar() {
		return valorOrcMar;
	}
	public void setValorOrcMar(Double valorOrcMar) {
		this.valorOrcMar = valorOrcMar;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_abr")
	public Double getValorOrcAbr() {
		return valorOrcAbr;
	}
	public void setValorOrcAbr(Double valorOrcAbr) {
		this.valorOrcAbr = valorOrcAbr;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_mai")
	public Double getValorOrcMai() {
		return valorOrcMai;
	}
	public void setValorOrcMai(Double valorOrcMai) {
		this.valorOrcMai = valorOrcMai;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_jun")
	public Double getValorOrcJun() {
		return valorOrcJun;
	}
	public void setValorOrcJun(Double valorOrcJun) {
		this.valorOrcJun = valorOrcJun;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_jul")
	public Double getValorOrcJul() {
		return valorOrcJul;
	}
	public void setValorOrcJul(Double valorOrcJul) {
		this.valorOrcJul = valorOrcJul;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_ago")
	public Double getValorOrcAgo() {
		return valorOrcAgo;
	}
	public void setValorOrcAgo(Double valorOrcAgo) {
		this.valorOrcAgo = valorOrcAgo;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_set")
	public Double getValorOrcSet() {
		return valorOrcSet;
	}
	public void setValorOrcSet(Double valorOrcSet) {
		this.valorOrcSet = valorOrcSet;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_out")
	public Double getValorOrcOut() {
		return valorOrcOut;
	}
	public void setValorOrcOut(Double valorOrcOut) {
		this.valorOrcOut = valorOrcOut;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_nov")
	public Double getValorOrcNov() {
		return valorOrcNov;
	}
	public void setValorOrcNov(Double valorOrcNov) {
		this.valorOrcNov = valorOrcNov;
	}
	
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_dez")
	public Double getValorOrcDez() {
		return valorOrcDez;
	}
	public void setValorOrcDez(Double valorOrcDez) {
		this.valorOrcDez = valorOrcDez;
	}
	
	// Returned for indexes 26, 27 and 98 in getValorMes, and subtracted from getValorTotal in
	// getValorDifTotal.
	@Lookup(columnAlias = "dre" , column = "valor", alias = "valor_orc_total")
	public Double getValorOrcTotal() {
		return valorOrcTotal;
	}
	public void setValorOrcTotal(Double valorOrcTotal) {
		this.valorOrcTotal = valorOrcTotal;
	}
	
	@Lookup(columnAlias = "dre" , column = "percentual_realizado", alias = "percentual_realizado")
	public Double getPercentualRealizado() {
		return percentualRealizado;
	}
	public void setPercentualRealizado(Double percentualRealizado) {
		this.percentualRealizado = percentualRealizado;
	}
	
	@Field
	public Double getValorOrc() {
		return valorOrc;
	}
	public void setValorOrc(Double valorOrc) {
		this.valorOrc = valorOrc;
	}
	
	// Turns a month from 1 to 13 and a field name into a getValorMes index by offset: Orc adds 13,
	// Dif adds 27, Per adds 40. For example, mes 1 with a name containing Dif gives 28, the
	// January difference, and mes 13 with a Per name gives 53, for which getValorMes returns null
	// because there is no percentage total. field must not be null, since contains is called on it
	// directly.
	public Double getValorMesOrcamento(int mes, String field) {
		// Checked before the other words, so any name containing Total, even one that also
		// contains Orc, passes mes unchanged and takes no offset.
		if (field.contains("Total")) {
			return this.getValorMes(mes);
		} else if (field.contains("Orc")) {
			// mes 12 gives 25, valorOrcDez; mes 13 gives 26, valorOrcTotal.
			return this.getValorMes(mes + 13);
		} else if (field.contains("Dif")) {
			// mes 1 gives 28 and mes 13 gives 40, the total difference.
			return this.getValorMes(mes + 27);
		} else if (field.contains("Per")) {
			// mes 1 gives 41 and mes 12 gives 52.
			return this.getValorMes(mes + 40);
		}
		
		// Names that match none of the words fall back to the plain index, the same as the Total
		// case.
		return this.getValorMes(mes);
	}
	
	// Index layout: 13 and below go to the parent, 14 to 25 are budgeted months, 26 and 27 the
	// budget total, 28 to 39 monthly differences, 40 the total difference, 41 to 52 monthly
	// percentages, 98 the budget total again and 99 the parent's getValorTotal; any other index
	// returns null.
	@Override
	public Double getValorMes(int mes) {
		// Also catches zero and negative indexes and leaves them to the parent.
		if (mes <= 13) {
			return super.getValorMes(mes);
		} else if (mes <= 27) {
			if (mes == 14) {
				return valorOrcJan;
			} else if (mes == 15) {
				return valorOrcFev;
			} else if (mes == 16) {
				return valorOrcMar;
			} else if (mes == 17) {
				return valorOrcAbr;
			} else if (mes == 18) {
				return valorOrcMai;
			} else if (mes == 19) {
				return valorOrcJun;
			} else if (mes == 20) {
				return valorOrcJul;
			} else if (mes == 21) {
				return valorOrcAgo;
			} else if (mes == 22) {
				return valorOrcSet;
			} else if (mes == 23) {
				return valorOrcOut;
			} else if (mes == 24) {
				return valorOrcNov;
			} else if (mes == 25) {
				return valorOrcDez;
			} else if ((mes == 26) || (mes == 27)) {
				return valorOrcTotal;
			}			
		} else {
			// Indexes 28 to 52 call computed getters that return 0.0 instead of null when data is
			// missing, so this range never yields null.
			if (mes == 28) {
				return this.getValorDifJan();
			} else if (mes == 29) {
				return this.getValorDifFev();
			} else if (mes == 30) {
				return this.getValorDifMar();
			} else if (mes == 31) {
				return this.getValorDifAbr();
			} else if (mes == 32) {
				return this.getValorDifMai();
			} else if (mes == 33) {
				return this.getValorDifJun();
			} else if (mes == 34) {
				return this.getValorDifJul();
			} else if (mes == 35) {
				return this.getValorDifAgo();
			} else if (mes == 36) {
				return this.getValorDifSet();
			} else if (mes == 37) {
				return this.getValorDifOut();
			} else if (mes == 38) {
				return this.getValorDifNov();
			} else if (mes == 39) {
				return this.getValorDifDez();
			} else if (mes == 40) {
				return this.getValorDifTotal();
			} else if (mes == 41) {
				return this.getValorPerJan();
			} else if (mes == 42) {
				return this.getValorPerFev();
			} else if (mes == 43) {
				return this.getValorPerMar();
			} else if (mes == 44) {
				return this.getValorPerAbr();
			} else if (mes == 45) {
				return this.getValorPerMai();
			} else if (mes == 46) {
				return this.getValorPerJun();
			} else if (mes == 47) {
				return this.getValorPerJul();
			} else if (mes == 48) {
				return this.getValorPerAgo();
			} else if (mes == 49) {
				return this.getValorPerSet();
			} else if (mes == 50) {
				return this.getValorPerOut();
			} else if (mes == 51) {
				return this.getValorPerNov();
			} else if (mes == 52) {
				return this.getValorPerDez();
			} else if (mes == 98) {
				return this.getValorOrcTotal();
			} else if (mes == 99) {
				return this.getValorTotal();
			}
		}
		
		// Reached for 53 to 97 and for anything above 99.
		return null;
	}
	
	// Maps a sub-plan count from 0 to 6 to steadily lighter tones, each component rising; red, for
	// example, climbs from 132 at 0 to 246 at 6. A new Color is built on each call.
	public static Color getColorRenderer(int nrSubPlanos) {
		switch (nrSubPlanos) {
			case 0:
				return new Color(132, 172, 125);
			case 1:
				return new Color(163, 193, 158);
			case 2:
				return new Color(186, 208, 182);
			case 3:
				return new Color(203, 220, 200);
			case 4:
				return new Color(229, 238, 228);	
			case 5:
				return new Color(236, 242, 235);	
			case 6:
				return new Color(246, 248, 245);
			// Counts above 6 and negative counts fall through to white.
			default:
				return Color.WHITE;
		}
	}
	
	// The difference is the parent's January value minus the budget: both go to
	// FinanceiroUtil.subtrai in that order, with 2 as the last argument. If either side is null
	// the result is 0.0, so missing data reads the same as an exact match. The other eleven
	// monthly difference methods follow this form.
	public Double getValorDifJan() {
		if ((valorOrcJan != null) && (getValorJan() != null)) {
			return FinanceiroUtil.subtrai(getValorJan(), valorOrcJan, 2);
		} else {
			return 0.0;
		}
	}
	
	public Double getValorDifFev() {
		if ((valorOrcFev != null) && (getValorFev() != null)) {
			return FinanceiroUtil.subtrai(getValorFev(), valorOrcFev, 2);
		} else {
			return 0.0;
		}
	}
	
	public Double getValorDifMar() {
		if ((valorOrcMar != null) && (getValorMar() != null)) {
			return FinanceiroUtil.subtrai(getValorMar(), valorOrcMar, 2);
		} else {
			return 0.0;
		}
	}
	
	public Double getValorDifAbr() {
		if ((valorOrcAbr != null) && (getValorAbr() != null)) {
			return FinanceiroUtil.subtrai(getValorAbr(), valorOrcAbr, 2);
		} else {
			return 0.0;
		}
	}
	
	public Double getValorDifMai() {
		if ((valorOrcMai != null) && (getValorMai() != null)) {
			return FinanceiroUtil.subtrai(getValorMai(), valorOrcMai, 2);
		} else { 
			return 0.0;
		}	
	}
	
	public Double getValorDifJun() {
		if ((valorOrcJun != null) && (getValorJun() != null)) {
			return FinanceiroUtil.subtrai(getValorJun(), valorOrcJun, 2);
		} else {
			return 0.0;
		}	
	}
	
	public Double getValorDifJul() {
		if ((valorOrcJul != null) && (getValorJul() != null)) {
			return FinanceiroUtil.subtrai(getValorJul(), valorOrcJul, 2);
		} else {
			return 0.0;
		}	
	}
	
	public Double getValorDifAgo() {
		if ((valorOrcAgo != null) && (getValorAgo() != null)) {
			return FinanceiroUtil.subtrai(getValorAgo(), valorOrcAgo, 2);
		} else {
			return 0.0;
		}
	}
	
	public Double getValorDifSet() {
		if ((valorOrcSet != null) && (getValorSet() != null)) {
			return 	FinanceiroUtil.subtrai(getValorSet(), valorOrcSet, 2);
		} else {
			return 0.0;
		}		
	}
	
	public Double getValorDifOut() {
		if ((valorOrcOut != null) && (getValorOut() != null)) {
			return FinanceiroUtil.subtrai(getValorOut(), valorOrcOut, 2);
		} else {
			return 0.0;
		}
	}
	
	public Double getValorDifNov() {
		if ((valorOrcNov != null) && (getValorNov() != null)) {
			return FinanceiroUtil.subtrai(getValorNov(), valorOrcNov, 2);
		} else {
			return 0.0;
		}	
	}
	
	public Double getValorDifDez() {
		if ((valorOrcDez != null) && (getValorDez() != null)) {
			return FinanceiroUtil.subtrai(getValorDez(), valorOrcDez, 2);
		} else {
			return 0.0;
		}		
	}
	
	// Uses the getters for both totals; getValorTotal comes from the parent.
	public Double getValorDifTotal() {
		if ((getValorOrcTotal() != null) && (getValorTotal() != null)) {
			return FinanceiroUtil.subtrai(getValorTotal(), getValorOrcTotal(), 2);
		} else {
			return 0.0;
		}
	}

	// The parent's January value times 100 is passed with the budget to FinanceiroUtil.divide,
	// with 2 as the last argument, so 150 against a budget of 200 passes 15000 and 200. Null on
	// either side gives 0.0. The other eleven monthly percentage methods follow this form.
	public Double getValorPerJan() {
		if ((valorOrcJan != null) && (getValorJan() != null)) { 
			// A zero budget returns 0.0 first, so divide is never called with a zero divisor.
			if (valorOrcJan != 0) {
				return FinanceiroUtil.divide(getValorJan()*100, valorOrcJan, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}
	}

	public Double getValorPerFev() {
		if ((valorOrcFev != null) && (getValorFev() != null)) { 
			if (valorOrcFev != 0) {
				return FinanceiroUtil.divide(getValorFev()*100, valorOrcFev, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}		
	}
	
	public Double getValorPerMar() {
		if ((valorOrcMar != null) && (getValorMar() != null)) { 
			if (valorOrcMar != 0) {
				return FinanceiroUtil.divide(getValorMar()*100, valorOrcMar, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}
	}
	
	public Double getValorPerAbr() {
		if ((valorOrcAbr != null) && (getValorAbr() != null)) { 
			if (valorOrcAbr != 0) {
				return FinanceiroUtil.divide(getValorAbr()*100, valorOrcAbr, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}		
	}	

	public Double getValorPerMai() {
		if ((valorOrcMai != null) && (getValorMai() != null)) { 
			if (valorOrcMai != 0) {
				return FinanceiroUtil.divide(getValorMai()*100, valorOrcMai, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}		
	}		

	public Double getValorPerJun() {
		if ((valorOrcJun != null) && (getValorJun() != null)) {
			if (valorOrcJun != 0) {
				return FinanceiroUtil.divide(getValorJun()*100, valorOrcJun, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}	
	}
	
	public Double getValorPerJul() {
		if ((valorOrcJul != null) && (getValorJul() != null)) {
			if (valorOrcJul != 0) {
				return FinanceiroUtil.divide(getValorJul()*100, valorOrcJul, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}	
	}
	
	public Double getValorPerAgo() {
		if ((valorOrcAgo != null) && (getValorAgo() != null)) {
			if (valorOrcAgo != 0) {
				return FinanceiroUtil.divide(getValorAgo()*100, valorOrcAgo, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}
	}	
	
	public Double getValorPerSet() {
		if ((valorOrcSet != null) && (getValorSet() != null)) {
			if (valorOrcSet != 0) {
				return FinanceiroUtil.divide(getValorSet()*100, valorOrcSet, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}		
	}
	
	public Double getValorPerOut() {
		if ((valorOrcOut != null) && (getValorOut() != null)) {
			if (valorOrcOut != 0) {
				return FinanceiroUtil.divide(getValorOut()*100, valorOrcOut, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}		
	}
	
	public Double getValorPerNov() {
		if ((valorOrcNov != null) && (getValorNov() != null)) {
			if (valorOrcNov != 0) {
				return FinanceiroUtil.divide(getValorNov()*100, valorOrcNov, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}
	}	
	
	// Last monthly percentage; there is no percentage total, so the percentage range of
	// getValorMes stops at 52.
	public Double getValorPerDez() {
		if ((valorOrcDez != null) && (getValorDez() != null)) {
			if (valorOrcDez != 0) {
				return FinanceiroUtil.divide(getValorDez()*100, valorOrcDez, 2);
			} else {
				return 0.0;
			}
		} else {
			return 0.0;
		}
	}	
}
