/*
 * Persistence bean for one contract extension package, mapped column by column to
 * tb_contrato_pacote_prorrogacao through the @Field getters, with keys drawn from the
 * gen_tb_contrato_pacote_prorrogacao generator. Its default query inner-joins tb_servico on
 * id_servico, so a package whose service row is missing does not appear there. Deletion is
 * refused, with the matching message, while any row in tb_curso_pacote_prorrogacao or
 * tb_contrato_prorrogacao_historico references the package id through id_pacote.
 */
package financeiro.persistencia.tables.contrato;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 *
 * @classe Representa uma tabela de pacote de prorrogação do banco de dados
 */
@Table(value = "tb_contrato_pacote_prorrogacao", generator = "gen_tb_contrato_pacote_prorrogacao", excludeFields = {
		""
})
@QueryDefault(alias = "cpp", from = " tb_contrato_pacote_prorrogacao cpp join tb_servico ser on (ser.id_servico = cpp.id_servico) ", where = " 1=1 ")
@ValidateDelete(itens = {
		@ValidateItem(query = "tb_curso_pacote_prorrogacao a where a.id_pacote = ':idContratoPacoteProrrogacao' ", message = "Este pacote de prorrogação possui matrizes associadas e não pode ser excluído"),
		@ValidateItem(query = "tb_contrato_prorrogacao_historico a where a.id_pacote = ':idContratoPacoteProrrogacao' ", message = "Este pacote de prorrogação está associado a históricos de prorrogações dos contratos e não pode ser excluído")
})
public class ContratoPacoteProrrogacao extends Base {

	// Primary key, and also the value substituted for :idContratoPacoteProrrogacao in both delete
	// checks.
	private Integer idContratoPacoteProrrogacao;

	// Joined to tb_servico by the default query.
	private Integer idServico;

	private String descricao;

	private String status;
	
	// Named values declared next to tempo. The setter accepts any string, so nothing here enforces
	// them.
	public static final String DIAS = "DIAS";
	public static final String MESES = "MESES";

	private String tempo;

	private Integer qtde;

	private Integer parcelas;

	private Double valor;

	private Integer diasVencimentoPrimeiraParcela;

	// These options are Integer wrappers rather than booleans, so they can be null as well as hold
	// a number, and callers decide how null is read.
	private Integer naoValidarJubilamento;
	
	private Integer gerarBoletoAutomaticamente;
	
	private Integer somenteOfertarParaCursoIngressoAtivo;

	// Marked isPrimaryKey, so this is the column that identifies the row.
	@Field(value = "id_contrato_pacote_prorrogacao", isPrimaryKey = true)
	public Integer getIdContratoPacoteProrrogacao() {

		return idContratoPacoteProrrogacao;
	}

	public void setIdContratoPacoteProrrogacao(Integer idContratoPacoteProrrogacao) {

		this.idContratoPacoteProrrogacao = idContratoPacoteProrrogacao;
	}

        @Field(value = "descricao")
	public String getDescricao() {
            
                return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

	@Field(value = "id_servico")
	public Integer getIdServico() {

		return idServico;
	}

	public void setIdServico(Integer idServico) {

		this.idServico = idServico;
	}

	@Field(value = "tempo")
	public String getTempo() {

		return tempo;
	}

	public void setTempo(String tempo) {

		this.tempo = tempo;
	}

	@Field(value = "qtde")
	public Integer getQtde() {

		return qtde;
	}

	public void setQtde(Integer qtde) {

		this.qtde = qtde;
	}

	@Field(value = "parcelas")
	public Integer getParcelas() {

		return parcelas;
	}

	public void setParcelas(Integer parcelas) {

		this.parcelas = parcelas;
	}

	@Field(value = "valor")
	public Double getValor() {

		return valor;
	}

	public void setValor(Double valor) {

		this.valor = valor;
	}

	@Field(value = "dias_vencimento_primeira_parcela")
	public Integer getDiasVencimentoPrimeiraParcela() {
		return diasVencimentoPrimeiraParcela;
	}

	@Field(value = "dias_vencimento_primeira_parcela")
	public void setDiasVencimentoPrimeiraParcela(Integer diasVencimentoPrimeiraParcela) {
		this.diasVencimentoPrimeiraParcela = diasVencimentoPrimeiraParcela;
	}

	@Field(value = "nao_validar_jubilamento")
	public Integer getNaoValidarJubilamento() {
		return naoValidarJubilamento;
	}

	public void setNaoValidarJubilamento(Integer naoValidarJubilamento) {
		this.naoValidarJubilamento = naoValidarJubilamento;
	}

	@Field(value = "status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	// The short annotation form is equivalent to value = "gerar_boleto_automaticamente", as in the
	// other getters.
	@Field("gerar_boleto_automaticamente")
	public Integer getGerarBoletoAutomaticamente() {
		return gerarBoletoAutomaticamente;
	}

	public void setGerarBoletoAutomaticamente(Integer gerarBoletoAutomaticamente) {
		this.gerarBoletoAutomaticamente = gerarBoletoAutomaticamente;
	}

	// Declared apart from the other fields but mapped the same way, through its getter, to
	// opcao_vencimento. The two constants below are the values named for it, and the setter does
	// not enforce them either.
	private String opcaoVencimento;
	
	public static final String OPCAO_VENCIMENTO_VIGENCIA_CONTRATO = "VIGENCIA_CONTRATO";
	public static final String OPCAO_VENCIMENTO_ULTIMA_TRANSACAO = "ULTIMA_TRANSACAO";
	
	

	@Field(value = "opcao_vencimento")
	public String getOpcaoVencimento() {
		
		return opcaoVencimento;
	}

	public void setOpcaoVencimento(String opcaoVencimento) {
		this.opcaoVencimento = opcaoVencimento;
	}
	
	// Because the field is an Integer wrapper, it stays null when the column has no value.
	@Field(value = "somente_ofertar_para_curso_ingresso_ativo")
	public Integer getSomenteOfertarParaCursoIngressoAtivo() {
	
		return somenteOfertarParaCursoIngressoAtivo;
	}

	public void setSomenteOfertarParaCursoIngressoAtivo(Integer somenteOfertarParaCursoIngressoAtivo) {
	
		this.somenteOfertarParaCursoIngressoAtivo = somenteOfertarParaCursoIngressoAtivo;
	}
}
