/*
 * Holds a person's name, trade name and person type, and can derive the type from a type label and
 * a document number.
 */
package financeiro.webservice.itau.boleto.transientsv2;

import base.util.StringUtil;

public class PessoaItauBoleto {
    private String nome_pessoa;
    private String nome_fantasia;
    private TipoPessoaItauBoleto tipo_pessoa;

    public String getNome_pessoa() {
        return nome_pessoa;
    }

    public void setNome_pessoa(String nome_pessoa) {
        this.nome_pessoa = nome_pessoa;
    }

    public String getNome_fantasia() {
        return nome_fantasia;
    }

    public void setNome_fantasia(String nome_fantasia) {
        this.nome_fantasia = nome_fantasia;
    }

    public TipoPessoaItauBoleto getTipo_pessoa() {
        return tipo_pessoa;
    }

    public void setTipo_pessoa(TipoPessoaItauBoleto tipo_pessoa) {
        this.tipo_pessoa = tipo_pessoa;
    }

    /**
     * Builds a new TipoPessoaItauBoleto on each call and replaces the field, so an earlier type
     * object is not changed. Matching is exact and case-sensitive: any other label, such as
     * "fisica", still stores an empty type object. A null tipoPessoa makes the String switch throw
     * NullPointerException.
     */
    public void setTipo_pessoa(String tipoPessoa, String cpfCnpj) {
        TipoPessoaItauBoleto tipo_pessoa = new TipoPessoaItauBoleto();

        switch (tipoPessoa) {
            case "FISICA":
                tipo_pessoa.setCodigo_tipo_pessoa("F");

                cpfCnpj = StringUtil.removeCaracteresEspeciais(cpfCnpj);
                // Strips any dots left after removeCaracteresEspeciais, so the stored number has
                // no '.'.
                cpfCnpj = cpfCnpj.replaceAll("\\.", "");

                tipo_pessoa.setNumero_cadastro_pessoa_fisica(cpfCnpj);
                break;
            case "JURIDICA":
                tipo_pessoa.setCodigo_tipo_pessoa("J");

                cpfCnpj = StringUtil.removeCaracteresEspeciais(cpfCnpj);
                cpfCnpj = cpfCnpj.replaceAll("\\.", "");
                // Only this CNPJ branch calls lpad, with width 14 and fill '0'. The CPF branch
                // stores the cleaned value at whatever length it has.
                cpfCnpj = StringUtil.lpad(cpfCnpj, 14, '0');

                tipo_pessoa.setNumero_cadastro_nacional_pessoa_juridica(cpfCnpj);
                break;
        }

        // The local tipo_pessoa shadows the field, so the this. prefix is required here.
        this.tipo_pessoa = tipo_pessoa;
    }
}
