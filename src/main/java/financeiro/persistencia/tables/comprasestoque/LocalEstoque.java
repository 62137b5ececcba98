/*
 * Bean for a stock location that holds only a key and a description. Its annotations name table
 * tb_local_estoque, its generator and a default query over that table alone.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_local_estoque",excludeFields="id_org",generator="gen_tb_local_estoque")
@QueryDefault(alias="le",from="tb_local_estoque le ",where=" 1=1 ")
public class LocalEstoque extends Base implements Serializable{
  private Integer idLocalEstoque;
  private String descricao;
  
  @Field(value= "id_local_estoque", isPrimaryKey=true)
  public Integer getIdLocalEstoque() {
    return idLocalEstoque;
  }

  public void setIdLocalEstoque(Integer idLocalEstoque) {
    this.idLocalEstoque = idLocalEstoque;
  }

  @Field(value= "descricao")
  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }
  
}
