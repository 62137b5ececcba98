/*
 * Agreement lookup whose search frame only lists agreements configured for scholarship grants in
 * the session organization. The frame is single-selection and runs its search before it is shown.
 */
package financeiro.gui.lov;

import base.security.Session;

import financeiro.gui.consultas.FrameConsultaConvenio;

import jdaap.gui.FrameConfig;

public class ConvenioConcessaoBolsaLov extends ConvenioLov {

	public void pesquisar() {
		FrameConsultaConvenio fc = new FrameConsultaConvenio(window,true,this){
			@Override
			protected String getWhere() {
				// Appends to the frame's own filter rather than replacing it. The organization id
				// is spliced into the SQL text.
				String where = super.getWhere();
				where = where + " and c.id_convenio in ( "
				+ "     select "
				+ "         ccbc.id_convenio "
				+ "     from "
				+ "         tb_config_concessao_bolsa_convenio ccbc "
				+ "     where "
				+ "         ccbc.id_org = '"+ Session.getOrganizacao().getId_org() + "' "
				+ " ) ";
				return where;
			}
		};
		fc.setMultipleSelection(false);
		fc.getFramePesquisa().pesquisar();
		new FrameConfig(window,fc);
	}
	
	

}
