/*
 * Edits a bank and, below it, the bank's agencies and each agency's accounts, in three nested
 * panels. The Banco record is loaded through setObjeto or the search window, and refreshCampos
 * then fills the agencies table from the bank's id. The contas table always follows the single
 * selected agency: selecting a row, adding, editing or removing all end by reloading it through
 * listarContas. Agency and account edits open child cadastro frames through FrameConfig and reload
 * the matching table once that call returns.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaBanco;
import financeiro.persistencia.tables.Agencia;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Banco;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.FormattedField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Cadastro de bancos, com suas agencias e as contas correntes, cadernetas
 * ou caixas de cada agencia.
 */
@Permissao(type="FORM",value="cadastro.banco")
public class FrameCadastroBanco extends AbstractFrameCadastro {
	
	private static final long serialVersionUID = -6854997497263078764L;
	/**
	 * Current bank; it is null or has a null id until a saved bank is loaded, and the agency and
	 * account actions check for that.
	 */
	private Banco banco;

	@Component(value="numero",messageValidate="Informe o número com 3 digitos")
	private FormattedField tfNumero;
	
	@Component(value="nome",messageValidate="Informe o nome")
	private TextField tfNome;
	
	@Component(value="descricao")
	private TextField tfDescricao;
	
	private TableBase tableAgencias;
	private TableBase tableContas;

	private Botao btAdicionarAgencia;
	private Botao btEditarAgencia;
	private Botao btRemoverAgencia;

	private Botao btAdicionarConta;
	private Botao btEditarConta;
	private Botao btRemoverConta;			

	public FrameCadastroBanco(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		// configura os icones e tituilos destas telas
		initTelaInfo( "Cadastro de Contas/Caixas","Informe os dados...","bank_48.png"); 
		
		// The validation message on tfNumero asks for a three-digit number, which this mask is set
		// to match.
		tfNumero.setItens("###[s]");
		
		tfNumero.setPreferredSize(100);
		tfNome.setPreferredSize(400);
		tfDescricao.setPreferredSize(400);
		Panel panel1 = new Panel();
		panel1.setText("Instituição Financeira");
		
		panel1.add(new Label("Número:*"),label().line(0).col(0));
		panel1.add(tfNumero,grid().line(0).col(1));
		panel1.add(btConsultar,grid().line(0).col(2).west());
		
		panel1.add(new Label("Nome:*"),label().line(1).col(0));
		panel1.add(tfNome,grid().line(1).col(1).width(2));

		panel1.add(new Label("Descrição:"),label().line(2).col(0));
		panel1.add(tfDescricao,grid().line(2).col(1).width(2));
		
		Panel panel2 = new Panel();
		panel2.setText("Agências/Unidades");

		String[] title = new String[]{"Agência", "Número", "Cidade", "ID"};

		String[] fields = new String[]{"nome", "numero", "cidade", "idAgencia"};

		// The four widths line up one-to-one with the four titles and fields above, so a column
		// added to one array needs an entry in all three.
		tableAgencias = new TableBase(new TableModelBase(title,fields), new Integer[]{100,80,80,50},new Integer[0], true);
		
		// A double-click goes through the Editar button's doClick, so it runs the same
		// editarAgencia handler as a button press.
		tableAgencias.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				btEditarAgencia.doClick();
			}
		});

		btAdicionarAgencia = new Botao(this,"Adicionar");
		btEditarAgencia = new Botao(this,"Editar");
		btRemoverAgencia = new Botao(this,"Remover");

		Scroll scroll2 = new Scroll(tableAgencias);
		scroll2.setPreferredSize(new Dimension(350, 200));
		
		panel2.add(scroll2,grid().line(0).col(0).both().expand().width(4));
		panel2.add(btAdicionarAgencia,grid().line(1).col(0));
		panel2.add(btEditarAgencia,grid().line(1).col(1));
		panel2.add(btRemoverAgencia,grid().line(1).col(2));

		btAdicionarAgencia.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				adicionarAgencia();
			}
		});
		
		btEditarAgencia.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				editarAgencia();
			}
		});

		btRemoverAgencia.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				removerAgencia();
			}
		});

		Panel panel3 = new Panel();
		panel3.setText("Conta/Caixas");
		
		// The title and fields arrays are reused for the accounts table; each title pairs by
		// position with the field it shows.
		title = new String[]{"Conta", "Número", "Tipo", "Status", "ID"};

		fields = new String[]{"nome", "numero", "tipoConta", "status", "idAgenciaConta"};

		tableContas = new TableBase(new TableModelBase(title,fields), new Integer[]{200,80,100,100,50},new Integer[0], true);
		
		// adiciona o renderer para executar ao JTable
		tableContas.addCellRenderer("Status",new StatusCellRenderer());

		tableContas.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				btEditarConta.doClick();
			}
		});

		btAdicionarConta = new Botao(this,"Adicionar");
		btEditarConta = new Botao(this,"Editar");
		btRemoverConta = new Botao(this,"Remover");

		btAdicionarConta.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				adicionarConta();
			}
		});
		
		btEditarConta.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				editarConta();
			}
		});

		btRemoverConta.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				removerConta();
			}
		});

		
		Scroll scroll1 = new Scroll(tableContas);
		scroll1.setPreferredSize(new Dimension(500, 250));
		
		panel3.add(scroll1,grid().line(0).col(0).fill().expand().width(4));
		panel3.add(btAdicionarConta,grid().line(1).col(0));
		panel3.add(btEditarConta,grid().line(1).col(1));
		panel3.add(btRemoverConta,grid().line(1).col(2));
		
		Panel panel = new Panel();
		panel.add(panel1,grid().line(0).col(0).width(2).west());
		panel.add(panel2,grid().line(1).col(0).both());
		panel.add(panel3,grid().line(1).col(1).both());
		
		panelCenter.add(panel,grid().line(0).col(0).fill().margin(10));

		// Each button gets its own permission key, keeping agency and account actions separately
		// grantable.
		btAdicionarAgencia.setPermissao("adicionar.agencia");
		btEditarAgencia.setPermissao("editar.agencia");
		btRemoverAgencia.setPermissao("remover.agencia");

		btAdicionarConta.setPermissao("adicionar.agencia.conta");
		btEditarConta.setPermissao("editar.agencia.conta");
		btRemoverConta.setPermissao("remover.agencia.conta");

		
		// Changing the agency selection reloads the accounts table, so it only ever lists accounts
		// of the agency now selected.
		IChangeSelection change = new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				listarContas();
			}
		};

		tableAgencias.addItemChangeSelection(change);
	}
	
	@Override
	public Banco getObjeto() {
		return banco;
	}
	
	/**
	 * A null object is accepted: refreshCampos then leaves both tables empty, because
	 * listarAgencias returns early without a bank id.
	 */
	public void setObjeto(Object objeto) {
		this.banco = (Banco)objeto;
		refreshCampos();
	}

	@Override
	public Object newInstanceObject() {
		return new Banco();
	}

	@Override
	public Banco populaObjeto(Object obj) {
		// Every populate stamps the organization's client id from the session onto the bank,
		// whatever the form held.
		banco = (Banco) super.populaObjeto(obj);
		banco.setIdCliente(Session.getOrganizacao().getIdCliente());
		return banco;
	}

	public void consultar() {
		// The search runs before the window is shown, so it opens with results already listed.
		FrameConsultaBanco frame = new FrameConsultaBanco(this,true);
		frame.getFramePesquisa().pesquisar();
		new FrameConfig(this, frame);
	}
	
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		
		// Both tables are emptied first, so if no bank is loaded they stay empty instead of
		// showing the previous bank's rows.
		tableAgencias.setDados(new ArrayList<Agencia>(0));
		tableContas.setDados(new ArrayList<AgenciaConta>(0));
		
		tableAgencias.updateUI();
		tableContas.updateUI();
		
		// Agencies load before accounts, so listarContas reads the selection of the freshly loaded
		// agencies table.
		listarAgencias();
		listarContas();
	}
	
	public void listarAgencias(){
		// verifica se selecionou o cabecalho ou nao
		if(banco==null||banco.getIdBanco()==null) return;
		// Both tables must exist, since this can run through setObjeto before initComponents has
		// built them.
		if(tableAgencias==null||tableContas==null) return;
		
		// limpa a tabela
		tableAgencias.setDados(new ArrayList<Agencia>(0));

		try {
			
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);			
			
			// The search example is an Agencia carrying only the current bank's id; the query
			// result replaces the table's rows.
			Agencia ag = new Agencia();
			Banco b = new Banco();
			b.setIdBanco(banco.getIdBanco());	
			ag.setIdBanco(b.getIdBanco());
		
			ArrayList<Agencia> array = om.findByOthersFields(ag, Session.getUsuario());
			
			tableAgencias.setDados(array);

		}catch(RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Adiciona uma agencia para este Banco
	 */
	public void adicionarAgencia() {
		// A bank that has never been saved has no id, so agencies cannot be linked to it yet.
		if(banco==null||banco.getIdBanco()==null) {
			MessagesDialog.informMessage(this, "Banco não está selecionado.");
			return;
		}
		
		if(tableAgencias==null) return;
		// The new agency is pre-linked to this bank before the child frame opens.
		Agencia a = new Agencia();
		a.setIdBanco(banco.getIdBanco());

		new FrameConfig(this, new FrameCadastroAgencia(this,a));
		listarAgencias();
	}

	/**
	 * Editar uma agencia deste Banco
	 */
	public void editarAgencia() {
		if(banco==null||banco.getIdBanco()==null) {
			MessagesDialog.informMessage(this, "Banco não está selecionado.");
			return;
		}
		
		// Exactly one selected row is needed; with none the method just returns without a message.
		Agencia a = (Agencia) tableAgencias.getOnlySelectedItem();
		if(a==null) return;
		
		new FrameConfig(this, new FrameCadastroAgencia(this,a));
		listarAgencias();
	}

	/**
	 * Remover  as agencias selecionadas deste Banco
	 */
	public void removerAgencia() {
		if(tableAgencias==null) return;
		
		ArrayList<Agencia> removes = tableAgencias.getSelectedItens();
		// With nothing selected the confirmation is skipped but the table is still reloaded;
		// cancelling the confirmation returns without reloading.
		if(!removes.isEmpty()) {

			// informa ao usuario
			if(!MessagesDialog.confirmMessageSimNao(this, "Remover","Deseja remover as agencias selecionadas?")) return;

			// The try surrounds the whole loop, so the first failed delete stops the rest, and
			// agencies deleted before it stay deleted.
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				Iterator<Agencia> it = removes.iterator();
				while(it.hasNext()) {
					Agencia a = it.next();
					om.delete(a, Session.getUsuario());
				}
				
			}catch(RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
		listarAgencias();
    }

	public void listarContas() {
		if(tableAgencias==null||tableContas==null) return;
		Agencia agencia = (Agencia) tableAgencias.getOnlySelectedItem();

		// limpa a tabela
		tableContas.setDados(new ArrayList<AgenciaConta>(0));
		
		if(agencia==null) return;

		try {
			
			// The search example carries only the selected agency's id, taken from the row object.
			AgenciaConta conta = new AgenciaConta();
			Agencia a = new Agencia();
			a.setIdAgencia(agencia.getIdAgencia());	
			
			conta.setIdAgencia(a.getIdAgencia());
			
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);						
		
			ArrayList<AgenciaConta> array = om.findByOthersFields(conta,
					Session.getUsuario(), "", " ac.nome ", null);
			
			tableContas.setDados(array);

		}catch(RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
	}

	public void adicionarConta() {
		if(tableContas==null) return;
		
		Agencia agencia = (Agencia) tableAgencias.getOnlySelectedItem();
		// An account can only be added under a selected agency; the new one gets that agency's id
		// and its bank id.
		if(agencia==null) {
			MessagesDialog.informMessage(this, "Selecione uma agencia.");
			return;
		}
		
		AgenciaConta conta = new AgenciaConta();
		conta.setIdAgencia(agencia.getIdAgencia());
		conta.set_idBanco(agencia.getIdBanco());
		
		FrameCadastroAgenciaConta fcd = new FrameCadastroAgenciaConta(this,true,conta);
		new FrameConfig(this, fcd);
		
		listarContas();
	}

	public void editarConta() {
		if(tableContas==null) return;
		
		AgenciaConta conta = (AgenciaConta) tableContas.getOnlySelectedItem();
		if(conta==null) return;
		
		// The selected account is handed to the child frame both through the constructor and
		// through setObjeto.
		FrameCadastroAgenciaConta fcd = new FrameCadastroAgenciaConta(this,true,conta);
		fcd.setObjeto(conta);
		new FrameConfig(this, fcd);
		
		listarContas();
	}

	
	public void removerConta() {
		if(tableContas==null) return;
		ArrayList<AgenciaConta> removes = tableContas.getSelectedItens();

		if(!removes.isEmpty()) {
		
			// informa ao usuario
			if(!MessagesDialog.confirmMessageSimNao(this, "Remover","Deseja remover as contas selecionadas?")) return;
			
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				
				// As with agencies, one try covers the loop, so a failing delete stops the
				// remaining ones.
				for(AgenciaConta a : removes) {		
					om.delete(a, Session.getUsuario());
				}
				
			}catch(RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				// Any GenericException here is shown as the fixed message that the account is tied
				// to financial records, instead of the exception text.
				e.printStackTrace();
				// pegando a mensagem de que este registro nao pode ser excluido
				MessagesDialog.informMessage(this,"Esta Conta está associada a registros financeiros e não pode ser excluída.");
			}
		}
		listarContas();
	}
	
}
