package financeiro.gui.lov;

import base.Application;
import base.gui.consultas.perfil.FrameConsultaPerfil;
import base.gui.pesquisa.FramePesquisaDialog;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import java.awt.Component;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.border.Border;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.lov.LovComponent;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Classe que define o componente de escolha do pagador.
 */
public class PagadorLov extends LovComponent {

	/**
	 * Holds the current selection. Every find, setObject and clear rewrites it and then calls
	 * refresh to keep the fields in step.
	 */
	protected Perfil pagador = null;
	protected FramePesquisaDialog frameConsulta = null;
	
	/**
	 * Construtor da classe PagadorLov.
	 * 
	 * @param window Referência da janela pai.
	 */
	public PagadorLov(Window window) {
		// The dialog's where clause gets the company-of-collection restriction, so the search
		// screen lists the same payers that a lookup by code accepts.
		frameConsulta = new FrameConsultaPerfil(window, true, this) {
			@Override
			protected String getWhere() {
				String where = super.getWhere();
				where += getWhereUsuarioEmpresaCobranca(); 
				return where;
			}
		};
	}
	
	/**
	 * Construtor da classe PagadorLov.
	 * 
	 */
	public PagadorLov() {
		// Without a given window, the main application frame becomes the parent.
		frameConsulta = new FrameConsultaPerfil(Application.getFramePrincipal(), true, this) {
			@Override
			protected String getWhere() {
				String where = super.getWhere();
				where += getWhereUsuarioEmpresaCobranca(); 
				return where;
			}
		};
		frameConsulta.setModal(true);
	}	
	
	/**
	 * Restringe os pagadores às empresas de cobrança do usuário, quando ele tiver alguma vinculada.
	 */
	protected String getWhereUsuarioEmpresaCobranca() {
		// This is appended to an existing condition, so it starts with " and ". A user with no
		// rows in tb_usuario_empresa_cobranca sees every payer. Otherwise only payers linked
		// through tb_empresa_cobranca_devedor to one of the user's companies are listed. The user
		// id is read from Session on every call.
		return " and ((select count(x.id_usuario_empresa_cobranca) "+
		"from tb_usuario_empresa_cobranca x "+
		"where x.id_usuario = '"+Session.getUsuario().getIdUsuario()+"') = 0 "+
		" or \tp.id_perfil in "+
		"(\t"+
		"select "+
		"\t\tecd.id_pagador "+
		"\tfrom "+
		"\t\ttb_empresa_cobranca_devedor ecd "+
		"\t\t\tjoin tb_usuario_empresa_cobranca uec on uec.id_empresa_cobranca = ecd.id_empresa_cobranca "+
		"\twhere "+
		"\t\tecd.id_pagador = p.id_perfil "+
		" \tand uec.id_usuario = '"+Session.getUsuario().getIdUsuario()+"' "+
		" ) ) ";
	}

	/**
	 * Busca o pagador pelo código digitado; caso não exista, limpa os campos da tela.
	 */
	public void findByCodigo() { 
		try {
			ObjectManager manager = FacadeFactoryLocal.newInstance( ObjectManager.class );
			Perfil pag = new Perfil();
			// Text that is not numeric throws NumberFormatException, which the last catch block
			// handles by clearing the selection.
			pag.setIdPerfil(new Integer(tfCodigo.getText().trim()));
			pag.setIdCliente(Session.getOrganizacao().getIdCliente());
			// The key lookup is limited to the current client and to the same
			// company-of-collection rule that the search dialog uses.
			pag = manager.findByPrimaryKey(pag, Session.getUsuario(), " 1=1 "+getWhereUsuarioEmpresaCobranca());
		   
			if (pag != null) {
				pagador = 	pag;
				refresh();
			} else {
				pagador = null;
				refresh();
				tfDescricao.setText("");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,"Erro de comunicação com o servidor remoto.");
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,"Atenção! Um erro ocorreu durante a consulta de Pagador/Fornecedor.");
		} catch (NumberFormatException e) {
			pagador = null;
			refresh();
		}
	}
	
	/**
	 * Busca o primeiro pagador cujo nome começa com a descrição digitada; caso não exista, limpa os campos da tela.
	 */
	public void findByDescricao() {
		try{ 
			Perfil obj = new Perfil(); 
			// The trailing % asks for names that start with the typed text.
			obj.setNome(tfDescricao.getText().trim() +"%"); 
			obj.setIdCliente(Session.getOrganizacao().getIdCliente());
			ObjectManager dm = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// At most 20 rows come back, ordered by p.nome. Only the first row is kept.
			objetos = dm.findByOthersFields(obj, Session.getUsuario(), " 1=1 "+getWhereUsuarioEmpresaCobranca(), "p.nome", new Integer(20) );

			if (objetos != null && objetos.size() > 0 ) {
				pagador = (Perfil) objetos.get(0);
				refresh();
			} else {
				pagador = null;
				refresh();
				tfDescricao.setText("");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,"Erro de comunicação com o servidor remoto.");
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,"Atenção! Um erro ocorreu durante a consulta de Pagador/Fornecedor.");
		}
	} 
	
	/**
	 * Retorna o pagador selecionado. 
	 * 
	 * @return Pagador selecionado.  
	 */
	public Perfil getObject() {
		return pagador;
	} 
	
	/**
	 * Abre a tela de consulta de pagadores.
	 */
	public void pesquisar() {
		// This reuses the single dialog built in the constructor and always parents it on the main
		// frame, whatever window the constructor received.
		new FrameConfig(Application.getFramePrincipal(), frameConsulta);
	}
	
	/**
	 * Atualiza os campos da tela com o pagador selecionado.
	 */
	public void refresh() {
		// Both fields are cleared first, so a null pagador, id or name leaves the matching field
		// empty.
		tfCodigo.setText("");
		tfDescricao.setText("");
		if (pagador != null) {
			if(pagador.getIdPerfil() != null) { 
				tfCodigo.setText(pagador.getIdPerfil().toString());
			}
			if(pagador.getNome() != null){
				tfDescricao.setText(pagador.getNome());
			}
			 
		}
	} 
	
	/**
	 * Método para acessar frameConsulta
	 * @return Tela de consulta de pagadores.
	 */
	public FramePesquisaDialog getFrameConsulta() {
		return frameConsulta;
	}
	
	/**
	 * Define a tela de consulta de pagadores.
	 * 
	 * @param frameConsulta Tela de consulta.
	 */
	public void setFrameConsulta(FramePesquisaDialog frameConsulta) {
		this.frameConsulta = frameConsulta;
	}
	
	/**
	 * Define o valor do objeto.
	 * 
	 * @param objeto Instância do objeto.
	 */
	public void setObject(Object objeto) {
		// Any argument that is neither a Perfil nor an ArrayList leaves the selection null. For a
		// list only the first element is used, and an empty list throws IndexOutOfBoundsException.
		pagador = null;
		if (objeto instanceof Perfil) {
			pagador = (Perfil) objeto;
		} else if (objeto instanceof ArrayList) {
			pagador = (Perfil) ((ArrayList)objeto).get(0);
		} 
		refresh();
		// Called after every setObject with the raw argument, even when the argument was not
		// accepted.
		eventSelection(objeto);
	}
	
	public Object getValue() {
		return pagador;
	}

	public boolean isObrigorio() {
		return true;
	}

	public void valida() throws GuiException {
		if (pagador == null) {
			throw new GuiException("Informe o plano de contas."); 
		}
	}

	public Map getParameters() {
		// This lov passes no report parameters.
		return new HashMap<String, Object>(0);
	} 

	/**
	 * Método para a descrição do objeto.
	 * 
	 * @param objeto Objeto para carregar a descrição.
	 * @return Retorno da descrição.
	 */
	public String descObjeto(Object objeto){
		// Produces the name followed by tipoPessoa in parentheses. It falls back to " - " when the
		// object is not a Perfil or has no name.
		if (objeto instanceof Perfil) {
			Perfil pag = (Perfil) objeto;
			if (pag.getNome() != null )
				return pag.getNome()+" ("+pag.getTipoPessoa()+")";
		}
		return " - ";
	}

	public void clear() {
		pagador = null; 
		refresh();
	}
 
	/**
	 * Método para carregar o evento de seleção.
	 */
	public void eventSelection(Object objeto){};
	
	public boolean isComponentSimples() {
		return false;
	}

	public void setComponentBorder(Border border) {
		setBorder(border);		
	}

	public void setValue(Object objeto) {
		setObject(objeto);
		
	}

	public void requestFocusComponent() {
		tfDescricao.requestFocus();		
	}

	public Component getComponentEditor() {
		return tfDescricao;
	}
  
}
