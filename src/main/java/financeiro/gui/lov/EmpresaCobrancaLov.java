/*
 * Lookup for EmpresaCobranca set up only through ObjectLov setters: id field, description field
 * _empresa, search screen and entity class.
 */
package financeiro.gui.lov;

import financeiro.gui.consultas.FrameConsultaEmpresaCobranca;
import financeiro.persistencia.tables.EmpresaCobranca;

import jdaap.gui.components.lov.ObjectLov;

public class EmpresaCobrancaLov extends ObjectLov {

	public EmpresaCobrancaLov(){
		
		setFieldCodigo("idEmpresaCobranca");
		setFieldDescricao("_empresa");
		setTelaConsulta(FrameConsultaEmpresaCobranca.class.getName());
		setClasse(EmpresaCobranca.class);
		setText("int");
	}
	
	public EmpresaCobranca getObject(){
		return (EmpresaCobranca) super.getObject();
	}
	
}
