/*
 * Shows the discounts applied to a set of transactions in a selectable table and removes the ones
 * the user picks from all of those transactions. The transactions arrive either directly or as
 * search results, which are resolved into full Transacao records by an id query before the
 * discounts are loaded. refreshCampos2 fills the table from the shared transacoes field, and
 * confirmar later removes each selected discount from that same list through a Loader. The window
 * closes when the Loader finishes, and a success message is shown only if no removal failed.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.StringUtil;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "financeiro.transacao.remover.desconto")
public class FrameCadastroRemoverDescontosTransacao extends
		AbstractFrameCadastro {

	private static final long serialVersionUID = 2614975369854905993L;

	private ArrayList<Transacao> transacoes;
	private ArrayList<PesquisaTransacao> pts;

	private TableBase table;
	private JPanel panel;

	public FrameCadastroRemoverDescontosTransacao(Window parent, boolean exibir,
			ArrayList<Transacao> transacoes) {
		super(parent, exibir);
		this.transacoes = transacoes;
		// Runs from the constructor, so the table it fills must already have been built by
		// initComponents by this point.
		refreshCampos2();
	}

	public FrameCadastroRemoverDescontosTransacao(Window parent, boolean exibir,
			ArrayList<PesquisaTransacao> pesquisaTransacoes, boolean pesquisa) {
		super(parent, exibir);
		// transacoes stays unset here; refreshCampos2 fills it from these search rows.
		this.pts = pesquisaTransacoes;
		refreshCampos2();
	}

	public void initComponents() {
		initTelaInfo("Remover Descontos das Transações",
				"Selecione os descontos à remover...", null);

		setResizable(false);

		panel = new JPanel(new GridBagLayout());

		// Column titles are paired by position with Desconto property names, with widths of 300,
		// 100 and 100; AUTO_RESIZE_OFF keeps those widths instead of stretching them to the
		// 560-pixel panel.
		table = new TableBase(new TableModelBase(
				new String[] { "Desconto", "valor", "Tipo" },
				new String[] { "descricao", "valor", "tipoCalculo" }),
				new Integer[] { 300, 100, 100 }, new Integer[] {}, true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane spItensTransacao = new JScrollPane();
		spItensTransacao.setViewportView(table);

		panel.add(spItensTransacao, grid().line(1).col(0).expandAll());

		panel.setPreferredSize(new Dimension(560, 300));

		panelCenter.add(panel, grid().expandAll());
		panelCenter.setVisible(true);

		// Every standard form action is hidden except the delete button, which is relabelled and
		// bound to the removal below.
		btInsert.setVisible(false);
		btSalvar.setVisible(false);
		btEditar.setVisible(false);
		btCancel.setVisible(false);
		btConsultar.setVisible(false);

		btApagar.setVisible(true);
		btApagar.setText("Remover os Descontos Selecionados");
		// Listeners already on the button are unbound first, so a click goes to confirmar.
		unbindActionListenersFromButtom(btApagar);
		btApagar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirmar();
			}
		});
	}

	public ArrayList<Transacao> findTransacoesByPesquisaTransacoes(
			ArrayList<PesquisaTransacao> pesquisaTransacoes) {
		try {
			TransacaoManager manager = FacadeFactoryLocal
					.newInstance(TransacaoManager.class);
			// Builds an IN clause from each row's idTransacao, such as ids 4 and 9 giving "
			// t.id_transacao in (4,9) ". On either exception the field keeps its previous value
			// and that is returned.
			transacoes = manager
					.findByOthersFields(
							new Transacao(),
							Session.getUsuario(),
							" t.id_transacao in ("
									+ StringUtil.commafyIds(pesquisaTransacoes,
											"idTransacao") + ") ", null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,
					"Erro de comunicação com o servidor.");
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,
					"Um erro ocorreu ao buscar as transações selecionadas.");
		}
		return transacoes;
	}

	public void refreshCampos2() {
		super.refreshCampos();

		try {
			TransacaoManager manager = FacadeFactoryLocal
					.newInstance(TransacaoManager.class);

			// With no search rows, the list passed to the constructor is used as is.
			if (pts != null && !pts.isEmpty()) {
				transacoes = findTransacoesByPesquisaTransacoes(pts);
			}

			// The discounts come from the whole transaction list at once, and they become the rows
			// the user selects from in confirmar.
			ArrayList<Desconto> descontos = manager
					.findDescontosTransacoes(transacoes, Session.getUsuario());

			table.setDados(descontos);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,
					"Erro de comunicação com o servidor.");
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this,
					"Um erro ocorreu ao consultar os itens das transações selecionadas.");
		}
	}
	
	private void confirmar() {
		// Nothing is removed without both a selection and an explicit yes, because removal also
		// cancels open boletos.
		if (table.getSelectedItens().isEmpty()) {
			MessagesDialog.informMessage(
					this,
					"Atenção! Você deve selecionar os descontos a serem removidos.");
		} else {
			if (MessagesDialog
					.confirmMessageSimNao(
							this,
							"Confirmação",
							"Deseja excluir os descontos selecionados?\nAo excluir os descontos os boletos em aberto serão cancelados.")) {

				ArrayList<Desconto> descontos = table.getSelectedItens();
				
				// The Loader is handed the selected discounts and runs executaAtividade with each
				// one.
				Loader loader = new Loader(this, descontos) {
					// Set to true when any removal fails, so the success message is shown only if all succeed.
					private boolean hasError = false;
					
					@Override
					public void executaAtividade(Object obj) throws GuiException {
						Desconto desconto = (Desconto)obj;
						
						try {
							TransacaoManager manager = FacadeFactoryLocal
									.newInstance(TransacaoManager.class);

							// Each discount is removed from every loaded transaction in one call.
							// A failure is reported and flagged, and the other discounts are still
							// processed.
							manager.removerDescontosTransacoes(transacoes, desconto, Session.getUsuario());
						} catch (RemoteException e) {
							hasError = true;
							e.printStackTrace();
							MessagesDialog.errorMessage(FrameCadastroRemoverDescontosTransacao.this,
									"Erro de comunicação com o servidor.");
						} catch (GenericException e) {
							hasError = true;
							e.printStackTrace();
							MessagesDialog.errorMessage(FrameCadastroRemoverDescontosTransacao.this,
									"Erro ao remover desconto '" + desconto.getDescricao() + "' ");
						}
					}
					
					@Override
					public String getStringItem(Object item, int row) {
						Desconto desconto = (Desconto) item;
						// row is zero-based, so the first of three items reads "(1/3)".
						return "Removendo desconto " + desconto.getDescricao() + " ("
								+ (row + 1) + "/" + getDados().size() + ")";
					}

					// The window is disposed on both branches; only the success message depends on
					// hasError.
					public String getMessagesTermino() {
						if(!hasError){
							String msg = "Todos os itens foram removidos com sucesso.";
							MessagesDialog.successMessage(FrameCadastroRemoverDescontosTransacao.this, msg);
							FrameCadastroRemoverDescontosTransacao.this.dispose();
						}else{
							FrameCadastroRemoverDescontosTransacao.this.dispose();
						}
						
						return null;
					}
				};
				
				loader.execute();
			}
		}
	}
}
