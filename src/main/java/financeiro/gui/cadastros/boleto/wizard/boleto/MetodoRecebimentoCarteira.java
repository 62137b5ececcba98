/*
 * Lists the supported bank portfolio (carteira) options. Each constant gives a display label, the
 * portfolio code and a factory method that builds the panel for that portfolio's sequence
 * settings. The constant name prefixes mirror the constant names of MetodoRecebimentoBanco, but
 * nothing in the code links the two enums.
 */
package financeiro.gui.cadastros.boleto.wizard.boleto;

import financeiro.gui.components.panel.AbstractPanelCarteira;
import financeiro.gui.components.panel.PanelBBCarteira17019;
import financeiro.gui.components.panel.PanelBBCarteira17027;
import financeiro.gui.components.panel.PanelBradescoCarteira9;
import financeiro.gui.components.panel.PanelCEFCarteira12;
import financeiro.gui.components.panel.PanelCresolCarteira1;
import financeiro.gui.components.panel.PanelItauCarteira109;
import financeiro.gui.components.panel.PanelSantanderCarteira101;
import financeiro.gui.components.panel.PanelSicoobCarteira1;
import financeiro.gui.components.panel.PanelSicrediCarteira1;

public enum MetodoRecebimentoCarteira 
{
	BB_17019
	{
		public String getDescricao() { return "Carteira 17/019"; }
		public String getCarteira() { return "17/019"; }
		// Builds a new panel on every call, so callers never share a panel instance.
		public AbstractPanelCarteira getPanelSequencias() { return new PanelBBCarteira17019(); }
	},
	
	BB_17027
	{
		public String getDescricao() { return "Carteira 17/027"; }
		public String getCarteira() { return "17/027"; }
		public AbstractPanelCarteira getPanelSequencias() { return new PanelBBCarteira17027(); }
	},
	
	BRA_9
	{ 
		public String getDescricao() { return "Carteira 09"; }
		// The code keeps its leading zero as text, "09".
		public String getCarteira() { return "09"; } 
		public AbstractPanelCarteira getPanelSequencias() { return new PanelBradescoCarteira9(); } 
	},
	
	CEF_12
	{ 
		public String getDescricao() { return "Carteira 12"; } 
		public String getCarteira() { return "12"; }
		public AbstractPanelCarteira getPanelSequencias() { return new PanelCEFCarteira12(); } 
	},
	
	ITAU_109
	{ 
		public String getDescricao() { return "Carteira 109"; }
		public String getCarteira() { return "109"; } 
		public AbstractPanelCarteira getPanelSequencias() { return new PanelItauCarteira109(); }
	},
	
	SANT_101
	{ 
		public String getDescricao() { return "Carteira 101"; }
		public String getCarteira() { return "101"; } 
		public AbstractPanelCarteira getPanelSequencias() { return new PanelSantanderCarteira101(); }
	},
	
	COOB_1
	{ 
		public String getDescricao() { return "Carteira 1"; }
		public String getCarteira() { return "1"; } 
		public AbstractPanelCarteira getPanelSequencias() { return new PanelSicoobCarteira1(); }
	},
	
	/**
	 * Has the same label and code as COOB_1, "1". BRA_9 and CRESOL_9 likewise share "09".
	 * getCarteira alone therefore cannot tell these constants apart; only the constant and its
	 * panel can.
	 */
	CREDI_1
	{ 
		public String getDescricao() { return "Carteira 1"; }
		public String getCarteira() { return "1"; } 
		public AbstractPanelCarteira getPanelSequencias() { return new PanelSicrediCarteira1(); }
	},
	
	CRESOL_9
	{ 
		public String getDescricao() { return "Carteira 09"; }
		public String getCarteira() { return "09"; } 
		public AbstractPanelCarteira getPanelSequencias() { return new PanelCresolCarteira1(); }
	};

	
	abstract public String getDescricao();
	/**
	 * Returns the portfolio code as text. For the BB constants this includes a slash, as in
	 * "17/019".
	 */
	abstract public String getCarteira();
	
	/**
	 * Each constant returns its own panel subclass.
	 */
	abstract public AbstractPanelCarteira getPanelSequencias();
}
