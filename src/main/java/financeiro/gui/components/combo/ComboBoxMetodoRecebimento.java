/*
 * Lists active payment-receipt methods ordered by name, with an optional leading "all" item, and
 * two flags limit which gateway-linked methods appear. refresh() picks a where clause from the
 * flags and passes it, with the status filter from populaObjeto(), to the query. The flags are
 * read only in refresh(), and both constructors refresh before any setter can run, so callers
 * change a flag and then call refresh().
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.MetodoRecebimento;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

@SuppressWarnings("all")
public class ComboBoxMetodoRecebimento extends AbstractComboBoxFlex {

	private boolean isSomenteBoletoGateway;
	private boolean isSomenteGatewaysComConsulta;

	public ComboBoxMetodoRecebimento() {
		super(new ArrayList(), "nome# - #idMetodoRecebimento", "idMetodoRecebimento");
		refresh();
	}
	
	public ComboBoxMetodoRecebimento(boolean itemTodos) {
		super(new ArrayList(), "nome# - #idMetodoRecebimento", "idMetodoRecebimento");
		// itemTodos must be assigned before refresh(), because addItemTodos reads it while
		// building the list.
		this.itemTodos = itemTodos;
		refresh();
	}

	@Override
	public void changeSelectionEvent() {
	}

	public void refresh() {
		this.clear();
		ArrayList dados = new ArrayList(0);
		addItemTodos(dados);
		MetodoRecebimento obj = populaObjeto();
		if (obj != null) {
			 	 // Default case: methods with no gateway, plus gateway methods whose gateway is
			 	 // flagged either to use the method's configuration or to settle through bank
			 	 // return.
			 	 String where = " (mr.id_boleto_gateway is null or coalesce(bg.utilizar_config_metodo_recebimento,0) = 1 "
			 	 		+ "or coalesce(bg.baixa_via_retorno_bancario,0) = 1 )";
			 	 // The gateway flag replaces the default clause entirely. The consultation flag is
			 	 // honoured only inside it, so setting it alone changes nothing. Example: with
			 	 // both flags true, only methods whose gateway code is in the fixed list appear.
			 	 if (isSomenteBoletoGateway) {
			 		where = " mr.id_boleto_gateway is not null ";
			 		if (isSomenteGatewaysComConsulta) {
			 			where += " and bg.gateway in ('PJBANK','MAXIPAGO','BOLETO_BANCO_BRASIL', 'ASAAS', 'GETNET') ";
			 		}
			 	 }
			try {
				ArrayList al = with().findByOthersFields(obj, Session.getUsuario(), where, " mr.nome ", null);
				dados.addAll(al);
				this.setDados(dados);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}

	public void addItemTodos(ArrayList objs) {
		if (itemTodos) {
			MetodoRecebimento cb = new MetodoRecebimento();
			cb.setNome(legendaTodos);
			objs.add(cb);
		}
	}

	public MetodoRecebimento populaObjeto() {
		MetodoRecebimento obj = new MetodoRecebimento();
		obj.setStatus("ATIVO");
		return obj;
	}

	public MetodoRecebimento getObject() {
		MetodoRecebimento obj = (MetodoRecebimento) super.getObject();
		if (obj != null) {
			if (obj.getIdMetodoRecebimento() != null) {
				return obj;
			} else {
				return null;
			}
		}
		return null;
	}
	
	public void setSomenteBoletoGateway(boolean isSomenteBoletoGateway) {
		this.isSomenteBoletoGateway = isSomenteBoletoGateway;
	}

	public void setSomenteGatewaysComConsulta(boolean isSomenteGatewaysComConsulta) {
		this.isSomenteGatewaysComConsulta = isSomenteGatewaysComConsulta;
	}

}
