/*
 * Persistent bean for a row of tb_boleto_arquivo: file content and name, a tipo of REMESSA or
 * RETORNO, and a situacao of PENDENTE, PROCESSADO or CANCELADO. The default query reaches the
 * receiving method, account, agency and bank through left joins. getCorSituacao turns a situacao
 * into a display color.
 */
package financeiro.persistencia.tables;

import base.gui.GuiUtil;

import java.awt.Color;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join is a left join, so a file with no receiving method, or a method with no account,
 * still appears, and the joined columns come back null.
 */
@Table(value = "tb_boleto_arquivo", generator = "gen_tb_boleto_arquivo", excludeFields = {"id_org"})
@QueryDefault(alias = "ba",
            from = "tb_boleto_arquivo ba " +
                    "\tleft join tb_metodo_recebimento mr on (mr.id_metodo_recebimento = ba.id_metodo_recebimento) " +
                    "\tleft join tb_agencia_conta ac \ton ac.id_agencia_conta = mr.id_agencia_conta " +
                    "\tleft join tb_agencia a " +
                    "\t\t\ton a.id_agencia = ac.id_agencia " +
                    "\tleft join tb_banco b " +
                    "\t\t\ton b.id_banco = a.id_banco ",
            where = " 1=1 ")
public class BoletoArquivo extends Base {

	private Integer idBoletoArquivo;
	private Integer idMetodoRecebimento;
	// Values for tipo.
	public static final String RETORNO = "RETORNO";
	public static final String REMESSA = "REMESSA";
	private String tipo;
	// Values for situacao. getCorSituacao maps each one to a color.
	public static final String PENDENTE = "PENDENTE";
	public static final String PROCESSADO = "PROCESSADO";
	public static final String CANCELADO = "CANCELADO";
	private String situacao;
	private String conteudo;
	private String nomeArquivo;

	// Lookups
	private String _metodoRecebimento;

    @Field(value="id_boleto_arquivo",isPrimaryKey=true)
	public Integer getIdBoletoArquivo() {
		return idBoletoArquivo;
	}
	public void setIdBoletoArquivo(Integer idBoletoArquivo) {
		this.idBoletoArquivo = idBoletoArquivo;
	}
	// MatchMode.EXACT is set on tipo alone; every other field uses the annotation's default match
	// mode.
	@Field(value="tipo",matchMode=MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	@Field(value="conteudo")
	public String getConteudo() {
		return conteudo;
	}
	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}
	@Field(value="id_metodo_recebimento")
	public Integer getIdMetodoRecebimento() {
		return idMetodoRecebimento;
	}
	public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
		this.idMetodoRecebimento = idMetodoRecebimento;
	}
	@Field(value="nome_arquivo")
	public String getNomeArquivo() {
		return nomeArquivo;
	}
	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}
	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	
	
	// Comes from mr.nome and is null when the left join finds no receiving method.
	@Lookup(alias="_metodoRecebimento" ,columnAlias="mr", column = "nome")
	public String get_metodoRecebimento() {
		return _metodoRecebimento;
	}
	public void set_metodoRecebimento(String metodoRecebimento) {
		this._metodoRecebimento = metodoRecebimento;
	}
	
	// Compares with constant.equals, so a null situa matches nothing and falls through. For
	// example, PROCESSADO gives light green, and null or any unknown text gives white.
	public static Color getCorSituacao(String situa){
		if(PENDENTE.equals(situa)){
			return GuiUtil.getAmareloClaro();
		}
		if(PROCESSADO.equals(situa)){
			return GuiUtil.getVerdeClaro();
		}
		if(CANCELADO.equals(situa)){
			return GuiUtil.getVermelhoClaro();
		}
		return Color.white;
	}
	
}
