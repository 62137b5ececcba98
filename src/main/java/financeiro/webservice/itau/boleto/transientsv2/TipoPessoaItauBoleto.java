/*
 * Identifies a person by a type code plus two document-number fields, one for a legal entity and
 * one for an individual. All three are text and are set independently.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class TipoPessoaItauBoleto {

    private String codigo_tipo_pessoa;

    /**
     * Nothing here links the type code to which number is filled, so both numbers, or neither, may
     * be set at once.
     */
    private String numero_cadastro_nacional_pessoa_juridica;

    private String numero_cadastro_pessoa_fisica;

    public String getCodigo_tipo_pessoa() {
        return codigo_tipo_pessoa;
    }

    public void setCodigo_tipo_pessoa(final String codigo_tipo_pessoa) {
        this.codigo_tipo_pessoa = codigo_tipo_pessoa;
    }

    public String getNumero_cadastro_nacional_pessoa_juridica() {
        return numero_cadastro_nacional_pessoa_juridica;
    }

    public void setNumero_cadastro_nacional_pessoa_juridica(final String numero_cadastro_nacional_pessoa_juridica) {
        this.numero_cadastro_nacional_pessoa_juridica = numero_cadastro_nacional_pessoa_juridica;
    }

    public String getNumero_cadastro_pessoa_fisica() {
        return numero_cadastro_pessoa_fisica;
    }

    public void setNumero_cadastro_pessoa_fisica(final String numero_cadastro_pessoa_fisica) {
        this.numero_cadastro_pessoa_fisica = numero_cadastro_pessoa_fisica;
    }
}
