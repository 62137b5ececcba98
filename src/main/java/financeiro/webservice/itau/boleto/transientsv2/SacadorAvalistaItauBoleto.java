/*
 * Groups the guarantor's person data and address, each kept in its own object, so a caller builds
 * both parts and attaches them through the setters.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class SacadorAvalistaItauBoleto {

    private PessoaItauBoleto pessoa;

    private EnderecoItauBoleto endereco;

    public PessoaItauBoleto getPessoa() {
        return pessoa;
    }

    public void setPessoa(final PessoaItauBoleto pessoa) {
        this.pessoa = pessoa;
    }

    public EnderecoItauBoleto getEndereco() {
        return endereco;
    }

    public void setEndereco(final EnderecoItauBoleto endereco) {
        this.endereco = endereco;
    }
}
