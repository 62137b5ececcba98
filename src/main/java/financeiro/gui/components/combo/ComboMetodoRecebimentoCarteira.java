package financeiro.gui.components.combo;

import base.util.validate.Validate;

import com.google.common.collect.HashMultimap;

import financeiro.gui.cadastros.boleto.wizard.boleto.MetodoRecebimentoBanco;
import financeiro.gui.cadastros.boleto.wizard.boleto.MetodoRecebimentoCarteira;

import java.util.Map;

import jdaap.gui.components.combo.Combo;

/**
 * Classe que popula de acordo com o banco escolhido as carteiras a serem exibidas.
 *
 */
public class ComboMetodoRecebimentoCarteira extends Combo {

    private String banco;
    /**
     * Maps each bank to its carteiras. BB has two.
     */
    private HashMultimap<Object, Object> carteiras;

    /**
     * Construtor deste componente, inicializa os objetos.
     */
    public ComboMetodoRecebimentoCarteira() {
        super();
        // This placeholder is the only item until a banco is set and refresh runs.
        setItens(", -- Selecione uma Carteira -- ;");
        initializeCarteiras();
    }

    /**
     * Método que inicializa os dados do {@code HashMultimap} de acordo com o Enum {@link MetodoRecebimentoBanco}.
     */
    public void initializeCarteiras() {
        // HashMultimap has no defined iteration order, so a bank with several carteiras may list
        // them in any order. Adding the same pair twice keeps one copy.
        carteiras = HashMultimap.create();
        carteiras.put(MetodoRecebimentoBanco.BB, MetodoRecebimentoCarteira.BB_17019);
        carteiras.put(MetodoRecebimentoBanco.BB, MetodoRecebimentoCarteira.BB_17027);
        carteiras.put(MetodoRecebimentoBanco.BRA, MetodoRecebimentoCarteira.BRA_9);
        carteiras.put(MetodoRecebimentoBanco.CEF, MetodoRecebimentoCarteira.CEF_12);
        carteiras.put(MetodoRecebimentoBanco.ITAU, MetodoRecebimentoCarteira.ITAU_109);
        carteiras.put(MetodoRecebimentoBanco.SANT, MetodoRecebimentoCarteira.SANT_101);
        carteiras.put(MetodoRecebimentoBanco.COOB, MetodoRecebimentoCarteira.COOB_1);
        carteiras.put(MetodoRecebimentoBanco.CREDI, MetodoRecebimentoCarteira.CREDI_1);
        carteiras.put(MetodoRecebimentoBanco.CRESOL, MetodoRecebimentoCarteira.CRESOL_9);

    }

    /**
     * Método que popula o combo com as carteiras selecionadas de banco.
     */
    public void refresh() {
        String items = "";
        // A null or empty banco shows only the placeholder. A banco with no entry leaves the combo
        // with no items.
        if (!Validate.isNullOrEmpty(banco)) {
            for (Map.Entry entry : carteiras.entries()) {
                // banco is compared with the toString() of the MetodoRecebimentoBanco key.
                if (banco.equals(entry.getKey().toString())) {
                    MetodoRecebimentoCarteira carteira = (MetodoRecebimentoCarteira) entry.getValue();
                    // The item value is the carteira's toString() and the label is getDescricao(),
                    // which getSelectedCarteira later matches.
                    items += carteira + "," + carteira.getDescricao() + ";";
                }
            }
        } else {
            items += ", -- Selecione uma Carteira -- ;";
        }
        // Old items are removed so carteiras of a previous bank do not remain.
        this.removeAllItems();
        setItens(items);
    }

    /**
     * @return {@code String} do banco selecionado no formulário de método de recebimento.
     */
    public String getBanco() {
        return banco;
    }

    /**
     * @param banco String do banco utilizado para popular o combo de carteiras.
     */
    public void setBanco(String banco) {
        // This does not refresh the list, so call refresh() afterwards.
        this.banco = banco;
    }

    /**
     * @param selecionada {@code String} da carteira a ser retornada.
     * @return Objeto {@link MetodoRecebimentoCarteira}.
     */
    public MetodoRecebimentoCarteira getSelectedCarteira(String selecionada) {
        // Returns null when nothing matches. selecionada must not be null because equals is called
        // on it.
        MetodoRecebimentoCarteira carteira = null;

        for (Map.Entry entry : carteiras.entries()) {
            if (selecionada.equals(entry.getValue().toString())) {
                carteira = (MetodoRecebimentoCarteira) entry.getValue();
            }
        }
        return carteira;
    }
}
