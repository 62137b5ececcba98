/*
 * Describes the beneficiary of a boleto: an identifier, a charge name, a person-type object and an
 * address, each reached through a plain getter and setter.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class BeneficiarioItauBoleto {
    private String id_beneficiario;
    private String nome_cobranca;
    /**
     * TipoPessoaItauBoleto is the same type that PessoaItauBoleto fills through its two-argument
     * setTipo_pessoa, and EnderecoItauBoleto is also used by PagadorItauBoleto.
     */
    private TipoPessoaItauBoleto tipo_pessoa;
    private EnderecoItauBoleto endereco;

    public String getId_beneficiario() {
        return id_beneficiario;
    }

    public void setId_beneficiario(String id_beneficiario) {
        this.id_beneficiario = id_beneficiario;
    }

    public String getNome_cobranca() {
        return nome_cobranca;
    }

    public void setNome_cobranca(String nome_cobranca) {
        this.nome_cobranca = nome_cobranca;
    }

    public TipoPessoaItauBoleto getTipo_pessoa() {
        return tipo_pessoa;
    }

    public void setTipo_pessoa(TipoPessoaItauBoleto tipo_pessoa) {
        this.tipo_pessoa = tipo_pessoa;
    }

    public EnderecoItauBoleto getEndereco() {
        return endereco;
    }

    public void setEndereco(EnderecoItauBoleto endereco) {
        this.endereco = endereco;
    }
}
