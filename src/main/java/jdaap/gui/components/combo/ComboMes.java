package jdaap.gui.components.combo;

/**
 * Combo of the months of the year, valued 1 to 12; built with todos, it starts with "Todos",
 * valued 0.
 */
public class ComboMes extends ComboInt {

	private static final String MESES = "1,Janeiro;2,Fevereiro;3,Março;4,Abril;5,Maio;6,Junho;7,Julho;8,Agosto;9,Setembro;10,Outubro;11,Novembro;12,Dezembro";

	public ComboMes() {
		this(false);
	}

	public ComboMes(boolean todos) {
		setItens((todos ? "0,Todos;" : "") + MESES);
	}

	public Integer getMesSelecionado() {
		return getValue();
	}
}
