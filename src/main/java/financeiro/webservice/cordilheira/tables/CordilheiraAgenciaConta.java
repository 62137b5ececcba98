/*
 * Holds the accounting account code assigned to a bank agency account, stored in
 * tb_cordilheira_agencia_conta. The default query starts from tb_agencia_conta and left joins this
 * table, so it yields a row per agency account whether or not a code has been assigned, with the
 * account name, status and the bank's id_cliente read through the joins.
 */
package financeiro.webservice.cordilheira.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Because tb_cordilheira_agencia_conta is the left-joined side under alias acs, an agency account
 * with no code yet comes back with idCordilheiraAgenciaConta, idAgenciaConta and codigoConta all
 * null.
 */
@Table(value = "tb_cordilheira_agencia_conta", generator = "gen_tb_cordilheira_agencia_conta", excludeFields = "id_org")
@QueryDefault(alias = "acs", from = " tb_agencia_conta ac" +
            " inner join tb_agencia ag on ag.id_agencia = ac.id_agencia" +
            " inner join tb_banco b on b.id_banco = ag.id_banco" +
		                   " left join tb_cordilheira_agencia_conta acs on acs.id_agencia_conta = ac.id_agencia_conta ", 
             where = " 1=1 ")
public class CordilheiraAgenciaConta extends Base
{
    private Integer idCordilheiraAgenciaConta;
    private Integer idAgenciaConta;
    private String codigoConta;

    /**
     * Read from ac, so it holds the agency account id even when idAgenciaConta, the stored link,
     * is null; _conta and _status also come from ac.
     */
    private Integer _idAgenciaConta;
    private String _conta;
    private String _status;
    /**
     * Taken from the bank row b, reached through tb_agencia.
     */
    private Integer _idCliente;

    @Field(value = "id_cordilheira_agencia_conta", isPrimaryKey = true)
    public Integer getIdCordilheiraAgenciaConta()
    {
        return idCordilheiraAgenciaConta;
    }

    public void setIdCordilheiraAgenciaConta(Integer idCordilheiraAgenciaConta)
    {
        this.idCordilheiraAgenciaConta = idCordilheiraAgenciaConta;
    }

    @Field(value = "codigo_conta")
	public String getCodigoConta()
	{
		return codigoConta;
	}

	public void setCodigoConta(String codigoConta)
	{
		this.codigoConta = codigoConta;
	}

    @Field(value = "id_agencia_conta")
    public Integer getIdAgenciaConta()
    {
        return idAgenciaConta;
    }

    public void setIdAgenciaConta(Integer idAgenciaConta)
    {
        this.idAgenciaConta = idAgenciaConta;
    }

    @Lookup(columnAlias = "ac", column = "id_agencia_conta", alias = "_idAgenciaConta")
	public Integer get_idAgenciaConta()
	{
		return _idAgenciaConta;
	}

	public void set_idAgenciaConta(Integer _idAgenciaConta)
	{
		this._idAgenciaConta = _idAgenciaConta;
	}


	@Lookup(columnAlias = "ac", column = "nome", alias = "_conta")
	public String get_conta()
	{
		return _conta;
	}


	public void set_conta(String _conta)
	{
		this._conta = _conta;
	}


	@Lookup(columnAlias = "ac", column = "status", alias = "_status")
	public String get_status()
	{
		return _status;
	}


	public void set_status(String _status)
	{
		this._status = _status;
	}


	@Lookup(columnAlias = "b", column = "id_cliente", alias = "_idCliente")
	public Integer get_idCliente()
	{
		return _idCliente;
	}


	public void set_idCliente(Integer _idCliente)
	{
		this._idCliente = _idCliente;
	}
    
    
   
}
