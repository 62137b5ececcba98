/*
 * Inserts by SQL a plan of accounts, a guide type, a guide plan with folha code 'E' plus id, a
 * competence for January 2199 and an employee with folha number 'F' plus id, all under one id. It
 * builds two employee entries and two items using those codes and passes both lists to
 * salvarImportacao. One aggregate query then returns the employee count, item count and largest
 * value joined by '|'. The finally block removes the items of this competence first and then the
 * remaining rows.
 */
package financeiro.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import base.manager.local.FacadeFactoryLocal;
import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.GuiaPagtoManager;
import financeiro.persistencia.tables.guia.pagamento.FolhaFuncionario;
import financeiro.persistencia.tables.guia.pagamento.FolhaItem;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;

/**
 * A payroll import that lists the same employee twice, and the same event of his twice (10,00 then
 * 12,00): the competence gets one guide employee with one item, of the later value. Needs the
 * MariaDB of .ci/run.
 */
class GuiaPagtoManagerImplTest {

	@Test
	void importacaoRepetidaAtualizaEmVezDeDuplicar() throws Exception {
		// For example, a remainder of 37 gives 900037, so the codes become 'E900037' and
		// 'F900037'.
		int id = 900_000 + (int) (System.nanoTime() % 100_000);
		Usuario admin = FacadeFactoryLocal.newInstance(UsuarioManager.class).findByLoginSenha("admin", "admin", false);
		Transaction banco = DataModulo.newTransaction();
		try {
			banco.execute("insert into tb_plano_conta (id_plano_conta, operacao, descricao) values (" + id + ", 'SUBTRAI', 'salario')");
			banco.execute("insert into tb_guia_pagto_tipo (id_guia_pagto_tipo, descricao, status, id_org) values (" + id + ", 'folha', 'ATIVO', " + admin.getId_org() + ")");
			banco.execute("insert into tb_guia_pagto_plano (id_guia_pagto_plano, id_guia_pagto_tipo, id_plano_conta, descricao, negativo, cod_folha, id_org) values ("
					+ id + ", " + id + ", " + id + ", 'salario', 0, 'E" + id + "', " + admin.getId_org() + ")");
			banco.execute("insert into tb_guia_pagto_competencia (id_guia_pagto_competencia, ano, mes, id_org) values (" + id + ", 2199, 1, " + admin.getId_org() + ")");
			banco.execute("insert into tb_funcionario (id_funcionario, id_perfil, numero_folha, id_org, status) values (" + id + ", 1, 'F" + id + "', 1, 'ATIVO')");
			ArrayList<FolhaFuncionario> funcionarios = new ArrayList<>();
			ArrayList<FolhaItem> itens = new ArrayList<>();
			// Both passes use the same codes, so the second entry in each list repeats the first.
			// Only the value differs, written as text with a decimal comma.
			for (String valor : new String[] { "10,00", "12,00" }) {
				FolhaFuncionario fun = new FolhaFuncionario();
				fun.setCodFuncionario("F" + id);
				fun.setIdGuiaPagtoCompetencia(id);
				funcionarios.add(fun);
				FolhaItem item = new FolhaItem();
				item.setCodItem("E" + id);
				item.setCodFuncionario("F" + id);
				item.setValor(valor);
				itens.add(item);
			}
			FacadeFactoryLocal.newInstance(GuiaPagtoManager.class).salvarImportacao(funcionarios, itens, admin);
			// count(distinct) counts a guide employee once even when the join repeats it. The left
			// join keeps an employee with no items, so that case shows an item count of 0. The
			// expected '1|1|12' means one employee, one item, and 12 as its value.
			try (ResultSet rs = banco.executeQuery("select concat_ws('|', count(distinct gf.id_guia_pagto_funcionario), count(gi.id_guia_pagto_item), max(gi.valor))"
					+ " from tb_guia_pagto_funcionario gf left join tb_guia_pagto_item gi on gi.id_guia_pagto_funcionario = gf.id_guia_pagto_funcionario"
					+ " where gf.id_guia_pagto_competencia = " + id)) {
				rs.next();
				assertEquals("1|1|12", rs.getString(1));
			}
		} finally {
			// This join delete takes only the items of this competence's employees. It has to run
			// before the employees are deleted, because it finds the items through them.
			banco.execute("delete gi from tb_guia_pagto_item gi join tb_guia_pagto_funcionario gf on gf.id_guia_pagto_funcionario = gi.id_guia_pagto_funcionario"
					+ " where gf.id_guia_pagto_competencia = " + id);
			banco.execute("delete from tb_guia_pagto_funcionario where id_guia_pagto_competencia = " + id);
			banco.execute("delete from tb_guia_pagto_competencia where id_guia_pagto_competencia = " + id);
			banco.execute("delete from tb_guia_pagto_plano where id_guia_pagto_plano = " + id);
			banco.execute("delete from tb_guia_pagto_tipo where id_guia_pagto_tipo = " + id);
			banco.execute("delete from tb_funcionario where id_funcionario = " + id);
			banco.execute("delete from tb_plano_conta where id_plano_conta = " + id);
			banco.closeConnection();
		}
	}
}
