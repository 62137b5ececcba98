/*
 * Reuses the net-value inconsistency screen for parcels whose net value is greater than the
 * original value. It overrides the title, the columns, the finder and the row-to-transaction
 * mapping together, because its rows are InconsistenciaValor objects rather than
 * InconsistenciaValorLiquido. The adjustment menu, the editing flow and the failure handling are
 * inherited unchanged.
 */
package financeiro.gui.cadastros.inconsistencias;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.persistencia.tables.InconsistenciaValor;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroInconsistenciaValorLiquidoAMaior 
	extends FrameCadastroInconsistenciaValorLiquido
{

	public FrameCadastroInconsistenciaValorLiquidoAMaior(Window parent,
			boolean modal, ConciliacaoFinanceira conc) {
		// The parent constructor calls listarInconsistencias, which dispatches to the override
		// below, so the very first listing already uses this finder.
		super(parent, modal, conc);
	}
	
	
	@Override
	public void initComponents() {
		// The parent builds every component and sets its own title first; calling initTelaInfo
		// afterwards replaces that title.
		super.initComponents();
		initTelaInfo(
				"Inconsistência de Parcelas - Valor Liquido Maior que o Original",
				"Inconsistências no valor liquido superior ao valor original da parcela...", "");
	}
	
	@Override
	protected ArrayList<CellConfig> getColumnsConfig(){
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Transação", "idTransacao",  80));
		columns.add(new CellConfig("Nome", "nome",  150));
		columns.add(new CellConfig("Vecto", "dataVencimento",  100));
		columns.add(new CellConfig("Valor Original", "valorOriginal",  90));
		columns.add(new CellConfig("valor", "valor",  90));		
		columns.add(new CellConfig("Organização", "organizacao",  80));
		return columns;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void listarInconsistencias(){
		if(conciliacao == null)
			return;
		Loader loader = new Loader(this){
			public void executaAtividade(Object object) throws GuiException {
				inconsistencias = new ArrayList();
				try {
					// Same flow as the parent with only the finder changed, so a failure still
					// leaves the table with an empty list.
					inconsistencias = 
							with(ConciliacaoFinanceiraManager.class).findInconsistenciasValorLiquidoMaiorQueOriginal(
									conciliacao, 
									Session.getOrganizacao().getIdCliente(), 
									Session.getUsuario(),
									null);
					
					
				} catch (RemoteException e) {
					e.printStackTrace();
					informarFalhaListagem();
				} catch (GenericException e) {
					e.printStackTrace();
					informarFalhaListagem();
				}
				SwingUtilities.invokeLater(new Runnable(){

					@Override
					public void run() {
						table.setDados(inconsistencias);
					}
					
				});
			}

			@Override
			public String getStringItem(Object object, int index) {
				return "Listando Inconsistências...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		loader.execute();
	}
	
	@Override
	public Transacao getTransacao(Object obj){
		// Overridden only because the row type differs; the parent's cast to
		// InconsistenciaValorLiquido would throw on these rows.
		InconsistenciaValor inc = (InconsistenciaValor)obj;
		if(inc != null){
			Transacao transacao = new Transacao();
			transacao.setIdTransacao(inc.getIdTransacao());
			try {
				transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
				return transacao;
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			} catch (GenericException e) {
				e.printStackTrace();
				return null;
			}					
		}
		return null;
	}
}
