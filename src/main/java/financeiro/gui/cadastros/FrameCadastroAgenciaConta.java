/*
 * Edits an account or cash box (AgenciaConta). initComponents builds a bank selector whose
 * selection hook refreshes the branch combo linked to it, and it wires the type and card controls.
 * Choosing the cash type clears and disables the remittance sequence field; ticking the card box
 * shows three card-fee fields, which validaCampos then requires. The constructor stores the
 * account, fills the fields and calls changeState(false). changeState locks the bank when the
 * account already has one. insertOrUpdate copies the fields into the account, persists it and
 * closes the dialog only on success.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.EmpresaLov;
import base.gui.components.lov.PerfilJuridicaLov;

import financeiro.gui.components.combo.boleto.ComboBoxAgencia;
import financeiro.gui.lov.AgenciaContaLov;
import financeiro.gui.lov.BancoLov;
import financeiro.gui.lov.PlanoContaAtivoLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.persistencia.tables.AgenciaConta;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.TextField;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.agencia.conta")
public class FrameCadastroAgenciaConta extends FrameCadastroModelo2 {
    /* Cadastro Local*/
    private AgenciaConta conta;

    /* Components cadastro */
    @Component(value="nome",alwaysEnable=true,messageValidate="Informe o nome")
    private TextField tfNome;
    
    @Component(value="numero",alwaysEnable=true,messageValidate="Informe o número")
    private TextField tfNumero;
    
    @Component(value="dvConta",alwaysEnable=true)
    private TextField tfDvConta;
    
    @Component(value="status",alwaysEnable=true)
    private Combo   tfStatus;
    
    @Component(value="tipoConta",alwaysEnable=true)
    private Combo   tfTipoConta;
    
    @Component(value="sequencialArquivoRemessa",alwaysEnable=true)
    private TextField tfSequencialArquivoRemessa;
    
    @Component("idPlanoConta")
    private PlanoContaAtivoLov tfPlanoConta;
    
    @Component("contaContabil")
    private TextField tfContaContabil;
    
    /* Composite Components */
    private BancoLov tfBanco;
    
    /**
     * The branch combo is validated through its annotation, while the bank selector, which has no
     * annotation, is checked by hand in validaCampos.
     */
    @Component(value="idAgencia", messageValidate="Selecione uma agência")
    private ComboBoxAgencia tfAgencia;
    
    /* Labels Add and Remove components */
    private Label lbSequencialArquivoRemessa;
    private Label lbBanco;
    private Label lbAgencia;
    
    /**
     * The card-fee fields have no validation message; validaCampos requires them only while the
     * card box is ticked.
     */
    @Component("idPlanoContaTaxaCartao")
    private PlanoContaDespesaLov tfPlanoContaTaxa;
    
    @Component("idPerfilFornecedorTaxaCartao")
    private PerfilJuridicaLov tfFornecedor;
    
    @Component("isCartao")
    private Check tfIsCartao;
    
    @Component("idAgenciaContaConciliacaoCartao")
    private AgenciaContaLov tfContaConciliacao;
    
    private Label lbPlanoContaTaxa;
    private Label lbPerfilFornecedorTaxa;
    private Label lbContaConciliacao;

    @Component("idEmpresa")
    private EmpresaLov tfEmpresa;
    
    public FrameCadastroAgenciaConta(Window window, boolean modal, AgenciaConta ac) {
        super(window, modal);
        
        this.conta = ac;
                
        // Fields are filled before changeState, so changeState can decide whether to lock the bank
        // from the loaded account.
        refreshCampos();
        changeState(false);
    }
    
    public void initComponents() {
        initTelaInfo("Cadastro de Conta/Caixa", "Informe os dados da conta/caixa...", null);
        panelCenter.setLayout(new GridBagLayout());
        
        
        // Created by hand rather than through an annotation; selecting a bank refreshes the branch
        // combo so its choices follow the new bank.
        tfBanco = new BancoLov() {
            
            @Override
            public void eventSelection(Object objeto) {
                tfAgencia.refresh();
            }
        };
        
        lbAgencia = new Label("Agência: ");
        lbBanco = new Label("Banco: ");
        
        // The combo is linked to this bank selector, so this line must follow the creation of
        // tfBanco.
        tfAgencia.setLovBanco(tfBanco);
        
        tfNome.setPreferredSize(400);
        tfNumero.setPreferredSize(100);
        tfDvConta.setPreferredSize(100);
        tfContaContabil.setPreferredSize(100);
        lbSequencialArquivoRemessa = new Label("Sequencial Arq. Remessa:");
        
        // Items are written as value,label pairs separated by semicolons, with the AgenciaConta
        // type constants as the stored values.
        tfTipoConta.setItens(AgenciaConta.CAIXA + ",Caixa;" + AgenciaConta.CONTA_BANCARIA + ",Conta Bancária;" + AgenciaConta.INVESTIMENTO + ",Investimento");
        // Each type change re-runs verificaTipoConta, which enables or clears the remittance
        // sequence field.
        tfTipoConta.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                verificaTipoConta();
            }
        });

        tfIsCartao.setText("Cartão");
        // Toggling the box shows or hides the card-fee rows and repacks the window.
        tfIsCartao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeIsCartao();
            }
        });
        
        tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");
        
        // Rows 0 to 9 hold the general fields, with captions in column 0 and fields from column 1;
        // rows 10 to 12 hold the card-fee fields.
        panelCenter.add(lbBanco,            label().line(0).col(0));
        panelCenter.add(tfBanco,            grid().line(0).col(1).fill().width(3).expandHorizontal());
        
        panelCenter.add(lbAgencia,          label().line(1).col(0));
        panelCenter.add(tfAgencia,          grid().line(1).col(1).fill().width(3).expandHorizontal());
        
        panelCenter.add(new Label("Nome:"), label().line(2).col(0));
        panelCenter.add(tfNome,             grid().line(2).col(1).width(3).fill());
        
        panelCenter.add(new Label("Número:"), label().line(3).col(0));
        panelCenter.add(tfNumero,           grid().line(3).col(1).fill());
        panelCenter.add(new Label("DV:"),   label().line(3).col(2));
        panelCenter.add(tfDvConta,          grid().line(3).col(3).fill());
        
        panelCenter.add(new Label("Tipo:"), label().line(4).col(0));
        panelCenter.add(tfTipoConta,        grid().line(4).col(1).fill());
        panelCenter.add(new Label("Status:"),   label().line(4).col(2));
        panelCenter.add(tfStatus,           grid().line(4).col(3).fill());
        
        panelCenter.add(lbSequencialArquivoRemessa, label().line(5).col(0));
        panelCenter.add(tfSequencialArquivoRemessa, grid().line(5).col(1).fill().width(3).expandHorizontal());
        
        panelCenter.add(new Label("Plano de Conta"), label().line(6).col(0));
        panelCenter.add(tfPlanoConta, grid().line(6).col(1).fill().width(3).expandHorizontal());
        
        panelCenter.add(new Label("Conta Contábil:"), label().line(7).col(0));
        panelCenter.add(tfContaContabil, grid().line(7).col(1).fill());
        
        panelCenter.add(new Label("Empresa:"), label().line(8).col(0));
        panelCenter.add(tfEmpresa, grid().line(8).col(1).fill().width(3).expandHorizontal());
        
        panelCenter.add(tfIsCartao, grid().line(9).col(1).fill());
        
        lbPlanoContaTaxa = new Label("Plano Conta Taxa Cartão:");
        lbPerfilFornecedorTaxa = new Label("Fornecedor Taxa Cartão:");
        lbContaConciliacao = new Label("Conta Conciliação Cartão:");
        
        panelCenter.add(lbPlanoContaTaxa, label().line(10).col(0));
        panelCenter.add(tfPlanoContaTaxa, grid().line(10).col(1).width(3).fill());
        
        panelCenter.add(lbPerfilFornecedorTaxa, label().line(11).col(0));
        panelCenter.add(tfFornecedor, grid().line(11).col(1).width(3).fill());
        
        panelCenter.add(lbContaConciliacao, label().line(12).col(0));
        panelCenter.add(tfContaConciliacao, grid().line(12).col(1).width(3).fill());
        
        // Runs after the card rows and their labels exist, so the rows start shown or hidden to
        // match the checkbox.
        changeIsCartao();
    }
 
    @Override
    protected boolean validaCampos() {
        // Annotation-based checks run first; the manual checks follow only if they pass.
        if(!super.validaCampos()) {
            return false;
        }
        
        // The bank selector has no @Component annotation, so its emptiness is checked here.
        if(tfBanco.getObject() == null) {
            MessagesDialog.informMessage(this, "Informe o banco");
            return false;
        }

        
        // Each card-fee field is checked in turn, stopping at the first empty one with its own
        // message.
        if (tfIsCartao.isSelected()) {
            if (tfPlanoContaTaxa.getObject() == null) {
                MessagesDialog.informMessage(this, "Informe o Plano de Conta para Taxa do Cartão");
                return false;
            }
            if (tfFornecedor.getObject() == null) {
                MessagesDialog.informMessage(this, "Informe o Fornecedor para Taxa do Cartão");
                return false;
            }
            if (tfContaConciliacao.getObject() == null) {
                MessagesDialog.informMessage(this, "Informe a Conta de Conciliação do Cartão");
                return false;
            }
        }
        
        return true;
    }

    public void verificaTipoConta() {
        // Cash (CAIXA) accounts have their remittance sequence cleared and disabled; every other
        // type enables the field.
        if(tfTipoConta.getValue().equals(AgenciaConta.CAIXA)) {
            tfSequencialArquivoRemessa.clear();
            tfSequencialArquivoRemessa.setState(false);
        } else {
            tfSequencialArquivoRemessa.setState(true);
        }
    }
    
    public void isNovo() {
        
    }
    
    @Override
    public void setObjeto(Object objeto) {
        this.conta = (AgenciaConta) objeto;
        refreshCampos();
    }
    
    public void changeIsCartao() {
        // A ticked box shows the three card-fee captions and fields; otherwise all six are hidden.
        if (tfIsCartao != null && tfIsCartao.isSelected()) {
            lbPlanoContaTaxa.setVisible(true);
            tfPlanoContaTaxa.setVisible(true);
            lbPerfilFornecedorTaxa.setVisible(true);
            tfFornecedor.setVisible(true);
            lbContaConciliacao.setVisible(true);
            tfContaConciliacao.setVisible(true);
        } else {
            lbPlanoContaTaxa.setVisible(false);
            tfPlanoContaTaxa.setVisible(false);
            lbPerfilFornecedorTaxa.setVisible(false);
            tfFornecedor.setVisible(false);
            lbContaConciliacao.setVisible(false);
            tfContaConciliacao.setVisible(false);
        }
        // Repacking resizes the window to fit the rows that are currently visible.
        this.pack();
    }
    
    @Override
    public AgenciaConta getObjeto() {
        return this.conta;
    }

    @Override
    public void refreshCampos() {
        // super fills the annotated fields first; the bank selector and branch combo are then set
        // by hand.
        super.refreshCampos();
        
        /* Check for null */
        if(conta == null) {
            // With no account, or before initComponents has built tfBanco, only the base refresh
            // happens.
            return;
        }
        
        if(tfBanco == null) {
            return;
        }
        
        // The bank is set before the branch id, so the combo is set after its linked bank
        // selector.
        tfBanco.setObject(conta.get_idBanco());
        tfAgencia.setValue(conta.getIdAgencia());
    }
    
    @Override
    public void changeState(boolean state) {
        super.changeState(state);
        
        // Calls made before initComponents has built tfBanco stop after the base state change.
        if(tfBanco == null) {
            return;
        }
        
        /* Verifica se o banco foi chamado por uma agência existente. Nesse caso, não pode trocar o Banco */
        if(conta == null || conta.get_idBanco() == null) {
            tfBanco.setState(true);
        } else {
            tfBanco.setState(false);
        }
        
        // Reapplies card-row visibility, since the base state change may alter which components
        // are shown.
        changeIsCartao();
    }
    

    public boolean insertOrUpdate() {
        // The manager's return value is not kept; only the populated account is sent.
        conta = (AgenciaConta) populaObjeto(conta);
        
        try {
            TelaController.getInstance().getManager().insertOrUpdate(conta);
            
            // The dialog closes only after a successful save; on GuiException it stays open and
            // false is returned.
            dispose();
            
            return true;
        } catch (GuiException e1) {
            e1.printStackTrace();
            MessagesDialog.showException(this, e1);
            return false;
        }
    }
}
