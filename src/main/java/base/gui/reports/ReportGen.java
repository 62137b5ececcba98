/*
 * Each constant names a compiled layout that the screens pass to the report printer.
 */
package base.gui.reports;

/**
 * Names of the report layouts the screens print.
 */
public class ReportGen {

	/**
	 * ReportsPrinter drops the .jasper ending and loads the source from the classpath, so this one
	 * resolves to reports/relAcordosFinanceiros.jrxml.
	 */
	public static final String REL_ACORDOS_FINANCEIROS = "relAcordosFinanceiros.jasper";
	public static final String REL_COMPROVANTE_TRANSFERENCIA = "relComprovanteTransferencia.jasper";
	public static final String REL_FECHAMENTO_CAIXA = "relFechamentoCaixa.jasper";
	public static final String REL_FECHAMENTO_CAIXA_NOVO = "relFechamentoCaixaNovo.jasper";
	public static final String REL_RETORNO_BANCARIO_RECEBIMENTOS_INCONSISTENTES = "relRetornoBancarioRecebimentosInconsistentes.jasper";
	public static final String REL_TERMO_CONFISSAO_DIVIDA = "relTermoConfissaoDivida.jasper";
	public static final String REL_TERMO_RENEGOCIACAO_TITULO = "relTermoRenegociacaoTitulo.jasper";
	public static final String REL_TRANSFERENCIA_CONTA = "relTransferenciaConta.jasper";
}
