/*
 * Column total that sums a numeric field but counts rows whose operation field equals
 * Transacao.DESPESA as negative, so the footer shows a net balance.
 */
package financeiro.gui.table.totais;

import financeiro.persistencia.tables.Transacao;

import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.util.BeansUtil;

public class TotalSaldoOperacao extends TotalColumnSoma {
	
	/**
	 * Bean property read from each row to decide the sign; it defaults to operacao.
	 */
	private String fieldOperacao="operacao";
	
	public TotalSaldoOperacao(){
		super();
	}
	
    public TotalSaldoOperacao(String field) {
		super(field);
	}
    
    public TotalSaldoOperacao(String field,String fieldOperacao){
    	super(field);
    	this.fieldOperacao=fieldOperacao;
    	// A null name falls back to operacao, so this constructor never leaves the field name
    	// null.
    	if(this.fieldOperacao==null) this.fieldOperacao="operacao";
    }
 

	public Double getValue(Object obj){
    	Double value = super.getValue(obj);
    	
    	String operacao = (String)BeansUtil.getValueFieldMirror(obj, this.fieldOperacao);
    	
    	if(operacao!=null && Transacao.DESPESA.equals(operacao)){
    		// Example: a DESPESA row worth 150.0 adds -150.0 to the total.
    		value = value*-1;
    	}

    	return value;
    }

	public String getFieldOperacao() {
		return fieldOperacao;
	}

	public void setFieldOperacao(String fieldOperacao) {
		this.fieldOperacao = fieldOperacao;
	}
	
}
