/*
 * Describes the payer of a boleto: an id, an e-mail address, a phone split into DDD and number, an
 * inclusion or change timestamp, a PessoaItauBoleto and an EnderecoItauBoleto. It is the pagador
 * of DadoBoletoItauBoleto, and all its members are plain accessors that store and return
 * references.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class PagadorItauBoleto {
    private String id_pagador;
    private String texto_endereco_email;
    /**
     * The area code and the number are separate strings, and no joining or digit check happens
     * here.
     */
    private String numero_ddd;
    private String numero_telefone;
    /**
     * The timestamp is kept as text and is not parsed.
     */
    private String data_hora_inclusao_alteracao;
    /**
     * PessoaItauBoleto builds its person type and document number through its two-argument
     * setTipo_pessoa.
     */
    private PessoaItauBoleto pessoa;
    private EnderecoItauBoleto endereco;

    public PessoaItauBoleto getPessoa() {
        return pessoa;
    }

    public void setPessoa(PessoaItauBoleto pessoa) {
        this.pessoa = pessoa;
    }

    public EnderecoItauBoleto getEndereco() {
        return endereco;
    }

    public void setEndereco(EnderecoItauBoleto endereco) {
        this.endereco = endereco;
    }

    public String getId_pagador() {
        return id_pagador;
    }

    public void setId_pagador(String id_pagador) {
        this.id_pagador = id_pagador;
    }

    public String getTexto_endereco_email() {
        return texto_endereco_email;
    }

    public void setTexto_endereco_email(String texto_endereco_email) {
        this.texto_endereco_email = texto_endereco_email;
    }

    public String getNumero_ddd() {
        return numero_ddd;
    }

    public void setNumero_ddd(String numero_ddd) {
        this.numero_ddd = numero_ddd;
    }

    public String getNumero_telefone() {
        return numero_telefone;
    }

    public void setNumero_telefone(String numero_telefone) {
        this.numero_telefone = numero_telefone;
    }

    public String getData_hora_inclusao_alteracao() {
        return data_hora_inclusao_alteracao;
    }

    public void setData_hora_inclusao_alteracao(String data_hora_inclusao_alteracao) {
        this.data_hora_inclusao_alteracao = data_hora_inclusao_alteracao;
    }
}
