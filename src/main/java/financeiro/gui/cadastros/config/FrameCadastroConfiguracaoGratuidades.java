/*
 * A settings form that shows a column of checkboxes for the financial profile's gratuity and
 * consolidation configuration and saves them back. initComponents lays the checkboxes out in an
 * inner panel and hides every action button except save. It then calls inicialize, which loads the
 * config from FinanceiroPerfil and fills the checkboxes. The form has no object of its own:
 * getObjeto asks FinanceiroPerfil each time, so loading, saving and reloading all work on whatever
 * the profile returns. insertOrUpdate copies the checkbox values into that object, inserts or
 * updates it through ObjectManager, and then reloads the form from the profile.
 */
package financeiro.gui.cadastros.config;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.config.FinanceiroPerfil;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "configuracao.gratuidades")
public class FrameCadastroConfiguracaoGratuidades extends FrameCadastroModelo2
{
	/**
	 * None of the Check fields is assigned anywhere in this class, so they must already be set by
	 * the time initComponents calls setText on them. Only the first three carry alwaysEnable =
	 * true.
	 */
	@Component(value = "gratuidadesDataLiquidacao", alwaysEnable = true)
	private Check		tfGratuidadesDataLiquidacao;

	@Component(value = "processamentoPorPlanoConta", alwaysEnable = true)
	private Check		tfProcessamentoPorPlanoConta;
	
	@Component(value = "naoBloquearHashcode", alwaysEnable = true)
	private Check		tfNaoBloquearHashcode;
	
	@Component("geraBaixaDividaResidual")
	private Check		tfGeraBaixaDividaResidual;
	
	@Component("utilizarFechamentoCaixa20")
	private Check		tfUtilizarFechamentoCaixa20;
	
	@Component("processarDadosTransacaoAutomatico")
	private Check		tfProcessarDadosTransacaoAutomatico;
	
	@Component("permiteAlterarVencimento")
	private Check		tfPermiteAlterarVencimento;
	
	@Component("considerarApenasInstrucoesBancariasDosDescontosBoleto")
	private Check		tfconsiderarApenasInstrucoesBancariasDosDescontosBoleto;	
	
	@Component("permitirRealizarAntecipacaoBaixa")
	private Check		tfPermitirRealizarAntecipacaoBaixa;	
	
	@Component("habilitarMovimentoContabil")
	private Check		tfHabilitarMovimentoContabil;	
	
	@Component("ignorarValidacoesConsolidacao")
	private Check		tfIgnorarValidacoesConsolidacao;
	
	@Component("incluirEncargosDescontos")
	private Check		tfIncluirEncargosDescontos;
	
	@Component("incluirBaixas")
	private Check		tfIncluirBaixas;

	@Component("ocultarBaixasAcordosFluxoCaixa")
	private Check		tfOcultarBaixasAcordos;
	
	@Component("utilizarConciliacaoCartaoAntiga")
	private Check		tfConciliacaoAntiga;
	
	@Component("processamentoThreadMovContabilFinalizado")
	private Check		tfProcessamentoThreadMovContabilFinalizado;
	
	@Component("notificarInconsistenciaSlack")
	private Check		tfNotificarInconsistenciaSlack;
	
	@Component("utilizarFilaProcessamento")
	private Check		tfutilizarFilaProcessamento;
	
	@Component("habilitarSQLCalculaInadimplentes")
	private Check		tfHabilitarSQLCalculaInadimplentes;
	
	@Component("removerCacheTransacaoAntesConsolidarDados")
	private Check		tfRemoverCacheTransacaoAntesConsolidarDados;
	
	@Component("validarGrupoContaPlanoConta")
	private Check		tfValidarGrupoContaPlanoConta;
	
	public FrameCadastroConfiguracaoGratuidades(Window parent, boolean modal)
	{
		super(parent, modal);
	}

	public void initComponents()
	{
		// Sets the form header from a title, a subtitle and an icon file name.
		initTelaInfo("Configurações de Consolidação/Gratuidades", "Informe as configurações de Gratuidades...", "config_45.png");

		panelCenter.setLayout(new GridBagLayout());
		
		// Row counter for the inner panel. Each block places its checkbox at the current row in
		// column 0 and then increments the counter, so block order is on-screen order. With 21
		// checkboxes the first lands on row 0 and the last on row 20.
		int line = 0;
		Panel panelGratuidades = new Panel();
		
		/*GRATUIDADES*/
		tfGratuidadesDataLiquidacao.setText("Emitir Relatório de Gratuidades Considerando a Data de Liquidação dos Recebimentos");
		panelGratuidades.add(tfGratuidadesDataLiquidacao, grid().line(line).col(0).fill().expandHorizontal());
		line++;

		// The label starts with an html tag, so the checkbox text is rendered as HTML.
		tfProcessamentoPorPlanoConta.setText("<html>Financeiro 2.0");
		panelGratuidades.add(tfProcessamentoPorPlanoConta, grid().line(line).col(0).fill().expandHorizontal());
		line++;
		
		
		tfNaoBloquearHashcode.setText("Não bloquear hash code ao encerrar a consolidação");
		panelGratuidades.add(tfNaoBloquearHashcode, grid().line(line).col(0).fill().expandHorizontal());
		line++;
		
		tfGeraBaixaDividaResidual.setText("Gerar baixa ao criar dívida do valor residual");
		panelGratuidades.add(tfGeraBaixaDividaResidual, grid().line(line).col(0).fill().expandHorizontal());
		line++;
		
		tfUtilizarFechamentoCaixa20.setText("Utilizar tela de fechamento de caixa 2.0");
		panelGratuidades.add(tfUtilizarFechamentoCaixa20, grid().line(line).col(0).fill().expandHorizontal());
		line++;
		
		tfProcessarDadosTransacaoAutomatico.setText("Processar dados automaticamente na alteração de transações");
		panelGratuidades.add(tfProcessarDadosTransacaoAutomatico, grid().line(line).col(0).fill().expandHorizontal());
		line++;
		
		tfPermiteAlterarVencimento.setText("Permite alterar data de vencimento após a consolidação");
		panelGratuidades.add(tfPermiteAlterarVencimento, grid().line(line).col(0).fill().expandHorizontal());
		line++;
		
		// The html label with a br tag splits this long caption over two lines.
		tfconsiderarApenasInstrucoesBancariasDosDescontosBoleto.setText("<html>Considerar apenas instruções bancárias <br>dos descontos dos boletos.</html>");
		panelGratuidades.add(tfconsiderarApenasInstrucoesBancariasDosDescontosBoleto, grid().line(line).col(0).fill().expandHorizontal());
		line++;
		
		tfPermitirRealizarAntecipacaoBaixa.setText("Permitir realizar baixa de transações não faturadas (Antecipação de baixa)");
		// From here on, pos(line, 0) receives the same row and column that earlier blocks pass
		// through line() and col().
		panelGratuidades.add(tfPermitirRealizarAntecipacaoBaixa, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfHabilitarMovimentoContabil.setText("Habilitar Movimento Contábil");
		panelGratuidades.add(tfHabilitarMovimentoContabil, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		// Also split with br, to keep the checkbox column narrow.
		tfIgnorarValidacoesConsolidacao.setText("<html>Ignorar validações 11 (convênio e plano de conta) e 12 (itens com valor<br>negativo não convênios) da Consolidação Financeira.</html>");
		panelGratuidades.add(tfIgnorarValidacoesConsolidacao, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfIncluirEncargosDescontos.setText("Incluir Encargos e Descontos no DRE");
		panelGratuidades.add(tfIncluirEncargosDescontos, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfIncluirBaixas.setText("Incluir Baixas no DRE");
		panelGratuidades.add(tfIncluirBaixas, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfOcultarBaixasAcordos.setText("Ocultar Baixas e Acordos do Fluxo de Caixa");
		panelGratuidades.add(tfOcultarBaixasAcordos, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfConciliacaoAntiga.setText("Utilizar Conciliação Cartão Antiga");
		panelGratuidades.add(tfConciliacaoAntiga, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfProcessamentoThreadMovContabilFinalizado.setText("Processamento thread movimentação contábil finalizado.");
		panelGratuidades.add(tfProcessamentoThreadMovContabilFinalizado, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfNotificarInconsistenciaSlack.setText("Notificar inconsistências movimentação financeira para o Slack");
		panelGratuidades.add(tfNotificarInconsistenciaSlack, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfutilizarFilaProcessamento.setText("Utilizar fila de processamento.");
		panelGratuidades.add(tfutilizarFilaProcessamento, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfHabilitarSQLCalculaInadimplentes.setText("Habilitar SQL para calculo de inadimplentes.");
		panelGratuidades.add(tfHabilitarSQLCalculaInadimplentes, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfRemoverCacheTransacaoAntesConsolidarDados.setText("Remover cache de transações antes de iniciar conciliar dados.");
		panelGratuidades.add(tfRemoverCacheTransacaoAntesConsolidarDados, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		tfValidarGrupoContaPlanoConta.setText("Obrigar informar grupo de contas no plano de contas.");
		panelGratuidades.add(tfValidarGrupoContaPlanoConta, grid().pos(line, 0).fill().expandHorizontal());
		line++;
		
		// The whole checkbox panel takes cell 0,0 of panelCenter, expands in both directions and
		// gets a 10-unit margin.
		panelCenter.add(panelGratuidades, grid().line(0).col(0).expandAll().margin(10));

		// The form edits one configuration object rather than browsing records, so the insert,
		// cancel, delete, query and edit buttons are hidden. Only save is left, and it is enabled
		// here.
		btInsert.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);
		btConsultar.setVisible(false);
		btEditar.setVisible(false);
		btSalvar.setEnabled(true);
		
		// Runs last, after every checkbox exists in the panel, so refreshCampos has all the fields
		// to fill.
		inicialize();
	}
	
	@Override
	public Object getObjeto()
	{
		// Returns the profile's config on each call instead of a stored field, so insertOrUpdate
		// and inicialize always act on what FinanceiroPerfil holds at that moment.
		return FinanceiroPerfil.getConfigGratuidades();
	}
	
	public void inicialize()
	{
		// The object is set before refreshCampos, so the checkboxes are filled from this config
		// and not from an earlier one.
		setObjeto(FinanceiroPerfil.getConfigGratuidades());
		refreshCampos();
	}
	
	@Override
	public void changeState(boolean state)
	{
		super.changeState(state);
		// the save button stays enabled in every state
		btSalvar.setEnabled(true);
		
		// The null check keeps changeState from failing if it runs while this field is still
		// unassigned.
		if (tfProcessamentoThreadMovContabilFinalizado != null)
		{
			// Each state change unticks this checkbox, whatever value was loaded into it.
			tfProcessamentoThreadMovContabilFinalizado.setState(false);
		}
	}

	public Object newInstanceObject()
	{
		// Supplies an empty ConfiguracaoGratuidades, with no id yet, to callers that request a new
		// instance.
		return new ConfiguracaoGratuidades();
	}

	/**
	 * Writes the form's fields into the profile's config object, then inserts it when it has no id
	 * (or is null) and updates it otherwise. Returns false when the remote call fails, and true
	 * otherwise, including after a caught GenericException.
	 */
	public boolean insertOrUpdate()
	{
		// The checkbox values are written into the profile's object, and the cast expects that
		// object to be a ConfiguracaoGratuidades.
		ConfiguracaoGratuidades config = (ConfiguracaoGratuidades)populaObjeto(getObjeto());
		
		try
		{
			// A new ObjectManager is obtained from the local facade factory on each save.
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			// The id decides which call is made. A config whose getIdConfigGratuidades is null
			// goes to insert, one with an id goes to update, and a null config also falls to
			// insert.
			if (config != null && config.getIdConfigGratuidades() != null)
			{
				config = om.update(config, Session.getUsuario());
			} 
			else
			{
				config = om.insert(config, Session.getUsuario());
			}
			
			// This message is shown only when insert or update returns without throwing.
			MessagesDialog.informMessage(this, "Configurações atualizadas com sucesso!");
		} 
		catch (RemoteException e)
		{
			// A RemoteException is printed and reported to the user, and the save counts as failed.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return false;
		} catch (GenericException e)
		{
			// After this exception the method does not return, so the form is still reloaded
			// below.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		// Reloads the form from the profile's current config and refreshes the checkboxes, rather
		// than using the object that insert or update returned.
		setObjeto(getObjeto());
		refreshCampos();
		
		return true;
	}
}
