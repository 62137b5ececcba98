/*
 * Bean for a product category, with an id and a description. Its annotations name the table, the
 * key generator and a default query over that one table, and add a delete check tied to products
 * that reference the category.
 */
package financeiro.persistencia.tables.comprasestoque;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

@Table(value="tb_categoria_produto",excludeFields="id_org",generator="gen_tb_categoria_produto")
@ValidateDelete(itens =  @ValidateItem(query="tb_produto t where t.id_categoria_produto = :idCategoriaProduto ", message = "Esta categoria possui Produtos cadastrados." ) )
@QueryDefault(alias="cp",from="tb_categoria_produto cp ",where=" 1=1 ")
public class CategoriaProduto extends Base implements Serializable{
  private Integer idCategoriaProduto;
  private String descricao;
  
  @Field(value= "id_categoria_produto", isPrimaryKey=true)
  public Integer getIdCategoriaProduto() {
    return idCategoriaProduto;
  }

  public void setIdCategoriaProduto(Integer idCategoriaProduto) {
    this.idCategoriaProduto = idCategoriaProduto;
  }

  @Field(value= "descricao")
  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }
  
}
