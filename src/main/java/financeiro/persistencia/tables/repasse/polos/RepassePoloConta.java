/*
 * Maps one row of tb_repasse_polo_conta, which links a physical unit to a transfer account with an
 * order, a percentage and a start and end date. It also carries display values read through the
 * default query's joins. @Field getters carry the stored columns, while @Lookup getters are filled
 * only when the row comes through that query. The boolean views of gestor and vigente are derived
 * from the integer columns and write back to them, so the integers remain the stored values.
 */
package financeiro.persistencia.tables.repasse.polos;

import base.util.validate.Validate;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value="tb_repasse_polo_conta", generator="gen_tb_repasse_polo_conta", excludeFields="id_org")
@QueryDefault(
		alias="rpc",
		from=" tb_repasse_polo_conta rpc "+
			 " INNER JOIN tb_repasse_conta rc "+
			 "\t\tON (rc.id_repasse_conta = rpc.id_repasse_conta) "+
			 " INNER JOIN tb_unidade_fisica uf "+
			 "\tON (uf.id_unidade_fisica = rpc.id_unidade_fisica) "+
			 " INNER JOIN tb_perfil p "+
			 "\t\t\t\tON (p.id_perfil = rc.id_perfil) ",
		where=" 1=1 "
)
@ValidateDelete(
	itens = { 
		@ValidateItem( 
			query=" tb_repasse_movimento where id_repasse_polo_conta = :pk", 
			message="Não é possível excluir essa Conta pois ela está vinculada a uma Movimentação de Repasse!"
		),
		@ValidateItem( 
			query=" tb_repasse_transacao where id_repasse_polo_conta = :pk", 
			message="Não é possível excluir essa Conta pois ela está vinculada a uma Transação de Repasse!"
		),
		@ValidateItem( 
			query=" tb_repasse_polo_org where id_repasse_polo_conta = :pk", 
			message="Não é possível excluir essa Conta pois ela está vinculada a uma Percentual de Repasse por Organização!"
		)
	}
)
public class RepassePoloConta extends Base
{
	private Integer idRepassePoloConta;
	private Integer idUnidadeFisica;
	private Integer idRepasseConta;
	private Integer ordem;
	private Double percentual;
	private Date dataInicialRepasse;
	private Date dataFimRepasse;
	private Integer gestor;
	private Integer supervisor;
	private String codigoReceptor;
	private Integer vigente;
	
	// Both are rewritten from gestor and vigente on every read, so a value cached here never
	// outlives a change to the integer columns.
	private Boolean _bGestor;
	private Boolean _bVigente;
	
	private Integer _idPerfil;
	private String _nome;
	private String _banco;
	private String _compe;
	private String _bancoCompe;
	private String _agencia;
	private String _conta;
	private String _descricao;
	private String _unidadeFisica;
	
	private String _chavePix;
	private String _tipoChave;
	
	@Field(value="id_repasse_polo_conta", isPrimaryKey=true)
	public Integer getIdRepassePoloConta()
	{
		return idRepassePoloConta;
	}
	public void setIdRepassePoloConta(Integer idRepassePoloConta)
	{
		this.idRepassePoloConta = idRepassePoloConta;
	}
	
	@Field("id_unidade_fisica")
	public Integer getIdUnidadeFisica()
	{
		return idUnidadeFisica;
	}
	public void setIdUnidadeFisica(Integer idUnidadeFisica)
	{
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	@Field("id_repasse_conta")
	public Integer getIdRepasseConta()
	{
		return idRepasseConta;
	}
	public void setIdRepasseConta(Integer idRepasseConta)
	{
		this.idRepasseConta = idRepasseConta;
	}
	
	@Field("ordem")
	public Integer getOrdem()
	{
		return ordem;
	}
	public void setOrdem(Integer ordem)
	{
		this.ordem = ordem;
	}
	
	@Field("percentual")
	public Double getPercentual()
	{
		return percentual;
	}
	public void setPercentual(Double percentual)
	{
		this.percentual = percentual;
	}
	
	@Field("data_inicial_repasse")
	public Date getDataInicialRepasse()
	{
		return dataInicialRepasse;
	}
	public void setDataInicialRepasse(Date dataInicialRepasse)
	{
		this.dataInicialRepasse = dataInicialRepasse;
	}
	
	@Field("data_fim_repasse")
	public Date getDataFimRepasse()
	{
		return dataFimRepasse;
	}
	public void setDataFimRepasse(Date dataFimRepasse)
	{
		this.dataFimRepasse = dataFimRepasse;
	}
	
	@Field("gestor")
	public Integer getGestor()
	{
		return gestor;
	}
	public void setGestor(Integer gestor)
	{
		this.gestor = gestor;
	}
	
	@Field("supervisor")
	public Integer getSupervisor()
	{
		return supervisor;
	}
	public void setSupervisor(Integer supervisor)
	{
		this.supervisor = supervisor;
	}
	
	@Field("codigo_receptor")
	public String getCodigoReceptor()
	{
		return codigoReceptor;
	}
	public void setCodigoReceptor(String codigoReceptor)
	{
		this.codigoReceptor = codigoReceptor;
	}
		
	@Field("vigente")
	public Integer getVigente()
	{
		return vigente;
	}
	public void setVigente(Integer vigente)
	{
		this.vigente = vigente;
	}
	
	// Only gestor equal to 1 gives TRUE; null, 0 or 2 all give FALSE.
	public Boolean get_bGestor()
	{
		if(gestor != null && gestor.intValue() == 1)
			_bGestor = Boolean.TRUE;
		else
			_bGestor = Boolean.FALSE;
		return _bGestor;
	}
	// Writes 1 for true and 0 for false into gestor, so calling set_bGestor(true) and then
	// get_bGestor() reads TRUE.
	public void set_bGestor(Boolean _bGestor)
	{
		this._bGestor = _bGestor;
		if(_bGestor)
			this.gestor = 1;
		else
			this.gestor = 0;
	}
	
	// Uses the same rule on vigente: only 1 is TRUE.
	public Boolean get_bVigente()
	{
		if(vigente != null && vigente.intValue() == 1)
			_bVigente = Boolean.TRUE;
		else
			_bVigente = Boolean.FALSE;
		return _bVigente;
	}
	public void set_bVigente(Boolean _bVigente)
	{
		this._bVigente = _bVigente;
		if(_bVigente)
			this.vigente = 1;
		else
			this.vigente = 0;
	}
	@Lookup(columnAlias="p", column="id_perfil", alias="_idPerfil")
	public Integer get_idPerfil()
	{
		return _idPerfil;
	}
	public void set_idPerfil(Integer _idPerfil)
	{
		this._idPerfil = _idPerfil;
	}
	
	@Lookup(columnAlias="p", column="nome", alias="_nome")
	public String get_nome()
	{
		return _nome;
	}
	public void set_nome(String _nome)
	{
		this._nome = _nome;
	}
	
	@Lookup(columnAlias="rc", column="banco", alias="_banco")
	public String get_banco()
	{
		return _banco;
	}
	public void set_banco(String _banco)
	{
		this._banco = _banco;
	}
	
	@Lookup(columnAlias="rc", column="compe", alias="_compe")
	public String get_compe()
	{
		return _compe;
	}
	// When both values are present the result is banco - compe, e.g. 'Banco A' and '001' give
	// 'Banco A - 001'. When only one is present, that one is returned alone, and when neither is
	// present the result is an empty string. Validate.isNullOrEmpty treats null and empty alike,
	// and because both values come from lookups, the label is empty for a row not read through the
	// default query.
	public String get_bancoCompe()
	{
		_bancoCompe = "";
		if(!Validate.isNullOrEmpty(_banco)) {
			_bancoCompe = _banco;
			if(!Validate.isNullOrEmpty(_compe))
				_bancoCompe += " - "+_compe;
		} else {
			if(!Validate.isNullOrEmpty(_compe))
				_bancoCompe += _compe;
		}
		return _bancoCompe;
	}
	public void set_compe(String _compe)
	{
		this._compe = _compe;
	}

	// The SQL expression is split across columnAlias and column so that, read as alias.column, it
	// forms concat(rc.agencia,'/',rc.agencia_dv). For example, agency 1234 with check digit 5
	// loads as 1234/5.
	@Lookup(columnAlias="concat(rc", column="agencia,'/',rc.agencia_dv)", alias="_agencia")
	public String get_agencia()
	{
		return _agencia;
	}
	public void set_agencia(String _agencia)
	{
		this._agencia = _agencia;
	}
	
	// Uses the same split as _agencia, joining the account number and its check digit with a
	// slash.
	@Lookup(columnAlias="concat(rc", column="conta,'/',rc.conta_dv)", alias="_conta")
	public String get_conta()
	{
		return _conta;
	}
	public void set_conta(String _conta)
	{
		this._conta = _conta;
	}
	
	@Lookup(columnAlias="rc", column="descricao", alias="_descricao")
	public String get_descricao()
	{
		return _descricao;
	}
	public void set_descricao(String _descricao)
	{
		this._descricao = _descricao;
	}

	@Lookup(columnAlias="uf", column="nome", alias="_unidadeFisica")
	public String get_unidadeFisica()
	{
		return _unidadeFisica;
	}
	public void set_unidadeFisica(String _unidadeFisica)
	{
		this._unidadeFisica = _unidadeFisica;
	}

	// The pix key and its type come from the profile p linked to the account, not from the account
	// row.
	@Lookup(columnAlias="p", column="chave_pix", alias="_chavePix")
	public String get_chavePix()
	{
		return _chavePix;
	}
	public void set_chavePix(String _chavePix)
	{
		this._chavePix = _chavePix;
	}
	
	@Lookup(columnAlias="p", column="tipo_chave_pix", alias="_tipoChave")
	public String get_tipoChave()
	{
		return _tipoChave;
	}
	public void set_tipoChave(String _tipoChave)
	{
		this._tipoChave = _tipoChave;
	}
}
