/*
 * Represents a collection agency in tb_empresa_cobranca with its name, status, fee amount, limits
 * for charges and discounts, client id and profile id. The default query joins tb_perfil as p so
 * the @Lookup on _empresa can read the profile name. It also acts as an IPagador, answering with
 * its own key and the fixed type EMPRESA_COBRANCA. Before a delete, a check looks for user links
 * in tb_usuario_empresa_cobranca.
 */
package financeiro.persistencia.tables;

import base.persistencia.tables.financeiro.IPagador;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * Only id_org is excluded, so the audit columns inherited from Base stay in the mapping, unlike in
 * DemonstrativoResultado.
 */
@Table(value = "tb_empresa_cobranca", generator = "gen_tb_empresa_cobranca", excludeFields = { "id_org" })

@QueryDefault(
		alias="ec",
			from="tb_empresa_cobranca ec"
					+"\tjoin tb_perfil p on p.id_perfil = ec.id_perfil ",
		where=" 1=1 "
	)

@ValidateDelete (
		itens ={	@ValidateItem(query="tb_usuario_empresa_cobranca uec where uec.id_empresa_cobranca = :idEmpresaCobranca", message="Usuários relacionados com essa empresa, impossível excluir")
					}
)
public class EmpresaCobranca extends Base implements IPagador {

	private Integer idEmpresaCobranca;
	private String nome;
	private String status;
	private Double valorHonorario;
	private Double limiteEncargos;
	private Double limiteDescontos;
	private Integer idCliente;
	private Integer idPerfil;
	
	//INICIO TRANSIENTS
	private String _empresa;
	//FIM TRANSIENTS

	public EmpresaCobranca() {
		
	}
	
	public EmpresaCobranca(Integer idEmpresaCobranca) {
		this.idEmpresaCobranca = idEmpresaCobranca;
	}

	@Field(value = "id_empresa_cobranca", isPrimaryKey=true)
	public Integer getIdEmpresaCobranca() {
		return idEmpresaCobranca;
	}

	public void setIdEmpresaCobranca(Integer idEmpresaCobranca) {
		this.idEmpresaCobranca = idEmpresaCobranca;
	}
	
	@Field
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	@Field(value = "id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}
	
	@Field(value = "valor_honorario")
	public Double getValorHonorario() {
		return valorHonorario;
	}

	public void setValorHonorario(Double valorHonorario) {
		this.valorHonorario = valorHonorario;
	}
	
	//Métodos de Interface

	@Override
	public Integer idPagador() {
		return this.idEmpresaCobranca;
	}

	@Override
	public String tipoPagador() {
		return "EMPRESA_COBRANCA";
	}

	@Override
	public String nome() {
		return this.nome;
	}

	// There is no description field, so an empty string is returned whatever the state.
	@Override
	public String descricao() {
		return "";
	}

	@Override
	public Integer idReferencia() {
		return this.idEmpresaCobranca;
	}

	@Override
	public String tipoReferencia() {
		return "EMPRESA_COBRANCA";
	}

	// Always null because the agency carries no physical-unit field; IPagador callers have to
	// accept a null here.
	@Override
	public Integer idUnidadeFisica() {
		return null;
	}

	@Field(value="id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
	
	//TRANSIENTS
	@Lookup(columnAlias = "p", column = "nome", alias = "_empresa")
	public String get_empresa() {
		return _empresa;
	}

	public void set_empresa(String _empresa) {
		this._empresa = _empresa;
	}

	@Field(value = "limite_encargos")
	public Double getLimiteEncargos() {
		return limiteEncargos;
	}

	public void setLimiteEncargos(Double limiteEncargos) {
		this.limiteEncargos = limiteEncargos;
	}
	
	@Field(value = "limite_descontos")
	public Double getLimiteDescontos() {
		return limiteDescontos;
	}

	public void setLimiteDescontos(Double limiteDescontos) {
		this.limiteDescontos = limiteDescontos;
	}
}
