/*
 * Provides a modal master-user login dialog that checks a typed login and password through
 * UsuarioManager. When the dialog was opened with a permission item, it also requires that item to
 * exist for the user's group. On success the user is stored in usuario and the dialog closes
 * through actionVoltar, so the caller reads the outcome from getUsuario, where null means the
 * dialog was cancelled or no login succeeded. Pressing Enter in either field or clicking Login
 * runs the same check.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import jdaap.gui.cadastro.FrameCadastro;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type="FORM", value="cadastro.login.usuario.master" )
public class FrameLoginUsuarioMaster extends FrameCadastro implements IResultConsulta {

	private Usuario usuario;
	private String permissao;

	/**
	 * Without a permission item, only the user and password are checked.
	 */
	public FrameLoginUsuarioMaster(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponentes();
		pack();
	}
	
	/**
	 * Opens modal over a dialog and stores the permission item the login must grant.
	 */
	public FrameLoginUsuarioMaster(JDialog parent, String permissao) {
		super(parent, true);
		this.permissao = permissao;
		initComponentes();
	}

	public void initComponentes() {
		setTitle("Login Usuário Master");
		jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        tfUsuario = new JTextField();
        jLabel2 = new JLabel();
        tfSenha = new JPasswordField();
        btLogin = new JButton();
        btCancelar = new JButton();
        jPanel1.setLayout(new GridBagLayout());
        
        jLabel1.setText("Usuário:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 9, 0, 9);
        jPanel1.add(jLabel1, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanel1.add(tfUsuario, gridBagConstraints);
        // Enter in the user field submits as well, so the form can be sent from either field.
        tfUsuario.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e) {
				efetuarLogin();
			}
        });
        
        jLabel2.setText("Senha:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 9, 0, 9);
        jPanel1.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanel1.add(tfSenha, gridBagConstraints);
        tfSenha.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e) {
				efetuarLogin();
			}
        });

        btLogin.setText("Login");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel1.add(btLogin, gridBagConstraints);
        btLogin.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		efetuarLogin();
        	}
        });

        btCancelar.setText("Cancelar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        jPanel1.add(btCancelar, gridBagConstraints);
        btCancelar.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		// Cancel clears any earlier result, so the caller sees null.
        		usuario = null;
        		actionVoltar(e);
        	}
        });

        getContentPane().add(jPanel1, BorderLayout.CENTER);
        // Hides the inherited panels and menu bar, so only the login panel is shown.
        panelNorth.setVisible(false);
        panelSouth.setVisible(false);
        jMenuBar1.setVisible(false);
        pack();
	}
	
	@SuppressWarnings("deprecation")
	private void efetuarLogin(){
		Usuario user = null;
		if ( (user = isTruePasswordAndUser()) != null) {
			// The permission check is skipped when the item is null or empty.
			if(permissao != null && !permissao.equals("")){
				// The group and item fields form the key of a permission row; if no row is found,
				// the user's group lacks the item and the dialog stays open. The lookup itself
				// runs as Session.getUsuario(), the session's user, and not as the user who is
				// logging in.
				base.persistencia.tables.permissoes.Permissao p = new base.persistencia.tables.permissoes.Permissao();
				p.setIdGrupoUsuario(user.getIdGrupoUsuario());
				p.setItemPermissao(permissao);
				
				try {
					ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
					p = om.findByPrimaryKey(p, Session.getUsuario());
					if(p == null){
						MessagesDialog.informMessage(this, "O usuário informado não possui permissao "+
								"para realizar esta atividade.");
						return ;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					return ;
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.showException(this, e);
					return ;
				}
			}
			
			// The user is stored only after the credential check and any permission check have
			// both passed.
			usuario = user;
			actionVoltar(null);
		} else {
			JOptionPane.showMessageDialog(this, "Senha ou nome do usuário incorretos.",
					"Senha incorreta", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Returns the matching Usuario, or null; any exception is printed and also gives null, so a
	 * lookup failure shows up as the incorrect-password message.
	 */
	private Usuario isTruePasswordAndUser() {
		Usuario result = null;
		try {
			UsuarioManager um = FacadeFactoryLocal.newInstance(UsuarioManager.class);
			// The password chars from the field are turned into a String before the call.
			result = um.findByLoginSenha(tfUsuario.getText(), new String(tfSenha.getPassword()), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fields are never validated here.
	 */
	public boolean validaCampos() {
		return true;
	}

	public void insertData() throws Exception {
	}
	
	public void updateData() throws Exception {
	}

	public void deleteData() throws Exception {
	}
	
	public boolean actionInsert(java.awt.event.ActionEvent evt) {
		return super.actionInsert(evt);
	}
	
	public boolean actionEditar(java.awt.event.ActionEvent evt) {
		return super.actionEditar(evt);
	}
	
	public void refreshCampos() {
	}
	
	public void changeState(boolean state){
	}
	
	public void sobreEsteRegistro(){ 
	}
	
	public void resultConsulta(Object obj) { }

	/**
	 * Null until a login succeeds or setUsuario is called, and reset to null by Cancel.
	 */
	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	
	public void constructMenu(JMenuBar menu, FrameCadastro frame) { }
	

	private JButton btCancelar;
    private JButton btLogin;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPasswordField tfSenha;
    private JTextField tfUsuario;
	/*
	 * Caso este seja um JFrame de resultado. Terá
	 * que ser implementados os métodos de IResultConsulta, o
	 * método a seguir é para se retornar o componente que deve ser 
	 * colocado no ResultConsulta. Ao ser retornado um componente
	 * JFrame, o mesmo será o alvo da análise do método com Tipo
	 * de objeto da classe JFrame.
	 */
	public Component getComponente() {return null;}
	/**
	 * No-op.
	 */
	public void refreshItem(Map values) {}
}
