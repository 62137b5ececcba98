/*
 * Declares the five text builders that a financial matrix-printer class must supply: simple
 * receipt, detailed receipt, stored cash-closing summary, cash closing by movement type, and
 * payment authentication. Each returns printable text as a String.
 */
package financeiro.printers.web;

import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.printers.PrinterMatricialDefaultWeb;

import financeiro.beansutils.Movimentacao;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.printers.beans.RecebimentosRecibo;

import java.util.ArrayList;
import java.util.Date;

import swa.persistency.manager.ObjectManager;

public abstract class PrinterMatricialDefaultFinanceiroWeb extends PrinterMatricialDefaultWeb {

	/**
	 * The user configuration is passed straight to PrinterMatricialDefaultWeb, where subclasses
	 * read it back through getConfiguracaoUsuario.
	 */
	public PrinterMatricialDefaultFinanceiroWeb(ConfiguracaoUsuario config) {
		super(config);
	}

	public abstract String getReciboToPrint(TransacaoRecebimento tr, Org org, Usuario usuario);

	/**
	 * The ObjectManager is passed in so an implementation can load each transaction's items while
	 * building the detailed receipt.
	 */
	public abstract String getReciboDetalhadoToPrint(ArrayList<Transacao> transacoes, Org org,
			ArrayList<RecebimentosRecibo> recebimentos, ObjectManager om);

	public abstract String getReciboFechamentoCaixaToPrint(CaixaConta resumo, Org org, Usuario usuario,
			AgenciaConta ac);

	public abstract String getReciboFechamentoCaixaPorTipoMovimentacaoToPrint(
			ArrayList<Movimentacao> movimentacao, AgenciaConta caixa, Date dataUltimoFechamento,
			Date dataFechamento, Org org, Usuario usuario);

	public abstract String getAutenticacaoRecebimentos(ArrayList<TransacaoRecebimento> recebimentos,
			Org org, Usuario usuario, ArrayList<BoletoTransacao> boletos);

}
