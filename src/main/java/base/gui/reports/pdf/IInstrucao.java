package base.gui.reports.pdf;

/**
 * A bank instruction printed on a boleto or sent in a remittance file.
 */
public interface IInstrucao {

	String instrucao();
}
