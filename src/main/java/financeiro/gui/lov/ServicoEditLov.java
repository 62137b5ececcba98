/*
 * Service lookup that repeats ServicoLov's Servico settings after super() and adds an edit button
 * opening FrameCadastroServico, labelled "Cadastrar Serviços".
 */
package financeiro.gui.lov;

import financeiro.gui.cadastros.FrameCadastroServico;
import financeiro.gui.consultas.FrameConsultaServico;
import financeiro.persistencia.tables.Servico;

public class ServicoEditLov extends ServicoLov {

	public ServicoEditLov(){
		super();
		
		this.setClasse(Servico.class);
		this.setFieldCodigo("idServico");
		this.setFieldDescricao("descricao");
		this.setTelaConsulta(FrameConsultaServico.class.getName());
		this.setText("int");
		
		this.addEditButton(FrameCadastroServico.class, "Cadastrar Servi\u00e7os");
	}
	
}
