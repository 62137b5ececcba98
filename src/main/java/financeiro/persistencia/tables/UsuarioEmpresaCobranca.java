/*
 * Maps tb_usuario_empresa_cobranca, which links a user to a collection company, for the
 * swa.persistency layer. Three @Field columns are stored: the link's primary key and the two
 * foreign keys. The default query joins the user, the user's employee, that employee's profile,
 * the user's group and the company. The lookup fields take their names, status and fee value from
 * those joined tables.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The where clause "1=1" filters nothing, so the rows are limited only by the inner joins. A link
 * whose user has no employee, profile or group, or whose company is missing, is left out of the
 * default query.
 */
@Table(value="tb_usuario_empresa_cobranca", generator="gen_tb_usuario_empresa_cobranca", excludeFields ="")
@QueryDefault(alias ="uec", from = " tb_usuario_empresa_cobranca uec "
		+ "     inner join tb_usuario u on u.id_usuario = uec.id_usuario "
		+ "     inner join tb_funcionario f on f.id_funcionario = u.id_funcionario "
		+ "     inner join tb_perfil p on p.id_perfil = f.id_perfil "
		+ "     inner join tb_grupo_usuario gu on gu.id_grupo_usuario = u.id_grupo_usuario "
		+ "     inner join tb_empresa_cobranca ec on ec.id_empresa_cobranca = uec.id_empresa_cobranca ", where = " 1=1 ")
public class  UsuarioEmpresaCobranca extends Base  {

/**
 * Only the first three fields are columns of this table; the underscore fields are read-only
 * lookups filled from the joined tables.
 */
private Integer idUsuarioEmpresaCobranca;
private Integer idUsuario;
private Integer idEmpresaCobranca;
private String _usuario;
private String _funcionario;
private String _grupoUsuario;
private String _statusUsuario;
private Double _valorHonorario;


	
	public UsuarioEmpresaCobranca(){}
	
/* Properties */

 /**
*  Campo id_usuario_empresa_cobranca
*/
	
@Field(value="id_usuario_empresa_cobranca",isPrimaryKey=true)
public Integer getIdUsuarioEmpresaCobranca(){ return this.idUsuarioEmpresaCobranca; }
public void setIdUsuarioEmpresaCobranca(Integer idUsuarioEmpresaCobranca){ this.idUsuarioEmpresaCobranca = idUsuarioEmpresaCobranca; }


 /**
*  Campo id_usuario
*/
	
@Field("id_usuario")
public Integer getIdUsuario(){ return this.idUsuario; }
public void setIdUsuario(Integer idUsuario){ this.idUsuario = idUsuario; }


 /**
*  Campo id_empresa_cobranca
*/
	
@Field("id_empresa_cobranca")
public Integer getIdEmpresaCobranca(){ return this.idEmpresaCobranca; }
public void setIdEmpresaCobranca(Integer idEmpresaCobranca){ this.idEmpresaCobranca = idEmpresaCobranca; }
	
@Lookup(columnAlias = "u", column = "nome", alias="_usuario")
public String get_usuario() { return _usuario; }

public void set_usuario(String _usuario) { this._usuario = _usuario; }


/**
 * Despite its name, this field is read from the profile's name (p.nome), reached through the
 * employee, not from the employee row itself.
 */
@Lookup(columnAlias = "p", column = "nome", alias="_funcionario")
public String get_funcionario() { return _funcionario; }

public void set_funcionario(String _funcionario) { this._funcionario = _funcionario; }


@Lookup(columnAlias = "gu", column = "nome", alias="_grupoUsuario")
public String get_grupoUsuario() { return _grupoUsuario; }

public void set_grupoUsuario(String _grupoUsuario) { this._grupoUsuario = _grupoUsuario; }


/**
 * Status of the linked user, taken as text from u.status.
 */
@Lookup(columnAlias = "u", column = "status", alias="_statusUsuario")
public String get_statusUsuario() { return _statusUsuario; }

public void set_statusUsuario(String _statusUsuario) { this._statusUsuario = _statusUsuario; }


/**
 * Fee value stored on the collection company (ec.valor_honorario), so every user linked to the
 * same company gets the same value.
 */
@Lookup(columnAlias = "ec", column = "valor_honorario", alias="_valorHonorario")
public Double get_valorHonorario() { return _valorHonorario; }

public void set_valorHonorario(Double _valorHonorario) { this._valorHonorario = _valorHonorario; }


}
