/*
 * Maps one user's settings row, keyed by its own id and tied to the user through idUsuario. id_org
 * is listed under excludeFields. Receipt printing draws on several values together: whether to use
 * the matrix printer, the printing method, the copy count and the blank lines around the header
 * and footer. The bank return folder is stored on its own.
 */
package base.persistencia.tables.config;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Settings of one user: receipt printing (usarImpressoraMatricialParaRecibo SIM/NAO, metodoImpressao)
 * and the last folder of bank return files.
 */
@Table(value = "tb_configuracao_usuario", generator = "gen_tb_configuracao_usuario", excludeFields = {"id_org"})
public class ConfiguracaoUsuario extends Base {

	private Integer idConfiguracaoUsuario;
	private Integer idUsuario;
	private String metodoImpressao;
	// Held as text rather than a Boolean, so callers compare it with SIM. It stays null until set.
	private String usarImpressoraMatricialParaRecibo;
	// These are Integer wrappers, so null means unset. Callers must supply a default before using
	// any of them as a count.
	private Integer numeroCopiasRecibo;
	// Blank lines printed before the receipt header. linhasDepoisRodape holds the padding after
	// the footer.
	private Integer linhasAntesCabecalho;
	private Integer linhasDepoisRodape;
	// The last folder used for bank return files, kept as a path string.
	private String diretorioRetornoBancario;

	@Field(value = "id_configuracao_usuario", isPrimaryKey = true)
	public Integer getIdConfiguracaoUsuario() {
		return idConfiguracaoUsuario;
	}

	public void setIdConfiguracaoUsuario(Integer idConfiguracaoUsuario) {
		this.idConfiguracaoUsuario = idConfiguracaoUsuario;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("metodo_impressao")
	public String getMetodoImpressao() {
		return metodoImpressao;
	}

	public void setMetodoImpressao(String metodoImpressao) {
		this.metodoImpressao = metodoImpressao;
	}

	@Field("usar_impressora_matricial_para_recibo")
	public String getUsarImpressoraMatricialParaRecibo() {
		return usarImpressoraMatricialParaRecibo;
	}

	public void setUsarImpressoraMatricialParaRecibo(String usarImpressoraMatricialParaRecibo) {
		this.usarImpressoraMatricialParaRecibo = usarImpressoraMatricialParaRecibo;
	}

	@Field("numero_copias_recibo")
	public Integer getNumeroCopiasRecibo() {
		return numeroCopiasRecibo;
	}

	public void setNumeroCopiasRecibo(Integer numeroCopiasRecibo) {
		this.numeroCopiasRecibo = numeroCopiasRecibo;
	}

	@Field("linhas_antes_cabecalho")
	public Integer getLinhasAntesCabecalho() {
		return linhasAntesCabecalho;
	}

	public void setLinhasAntesCabecalho(Integer linhasAntesCabecalho) {
		this.linhasAntesCabecalho = linhasAntesCabecalho;
	}

	@Field("linhas_depois_rodape")
	public Integer getLinhasDepoisRodape() {
		return linhasDepoisRodape;
	}

	public void setLinhasDepoisRodape(Integer linhasDepoisRodape) {
		this.linhasDepoisRodape = linhasDepoisRodape;
	}

	@Field("diretorio_retorno_bancario")
	public String getDiretorioRetornoBancario() {
		return diretorioRetornoBancario;
	}

	public void setDiretorioRetornoBancario(String diretorioRetornoBancario) {
		this.diretorioRetornoBancario = diretorioRetornoBancario;
	}
}
