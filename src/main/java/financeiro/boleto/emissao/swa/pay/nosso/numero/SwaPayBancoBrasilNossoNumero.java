/*
 * Generates the next boleto identifier for a receiving method by incrementing a counter kept in
 * its sequencia3 field, saving it through the caller's transaction, and prefixing it with
 * sequencia1 and sequencia2. The return-file methods parse nothing: header validation returns
 * false and each line reader returns null.
 */
package financeiro.boleto.emissao.swa.pay.nosso.numero;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

public class SwaPayBancoBrasilNossoNumero implements BancoNossoNumero {
    
	@Override
	public String calculaNossoNumero(MetodoRecebimento mr, Transaction trx, Usuario usuario) throws Exception {

		Integer id_metodo_recebimento = mr.getIdMetodoRecebimento();
		MetodoRecebimentoManager mrm = ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);

		String retorno = "";

		// Locking the shared cached manager serializes increments within this server, and
		// reloading the record inside the lock reads the latest stored counter rather than the
		// caller's copy.
		synchronized (mrm) {
			mr = mrm.findByPrimaryKey(id_metodo_recebimento, trx, usuario);

			// A null counter starts from 0, so the first call yields 1.
			long seq = (mr.getSequencia3() == null) ? 0 : Long.parseLong(mr.getSequencia3());

			seq += 1;
			// Example: stored "0000000041" becomes 42 and is saved left-padded to ten digits as
			// "0000000042".
			mr.setSequencia3(StringUtil.lpad(seq + "", 10, '0'));
			trx.update(mr, usuario);

			// A null or empty sequencia1 uses "000" as the prefix.
			retorno = Validate.isNullOrEmpty(mr.getSequencia1()) ? "000" : mr.getSequencia1();
			retorno += mr.getSequencia2();
			retorno += mr.getSequencia3();

		}
		return retorno;
	}

	/**
	 * Every header is reported as invalid here.
	 */
	@Override
	public boolean validaArquivoRetorno(String headerArquivo) {
		return false;
	}

	@Override
	public String getNossoNumeroLinhaRetorno(String linha) {
		return null;
	}

	@Override
	public Double getValorPago(String linha) {
		return null;
	}

	@Override
	public Double getValorDescontos(String linha) {
		return null;
	}

	@Override
	public Double getValorJuros(String linha) {
		return null;
	}

	@Override
	public Double getValorMulta(String linha) {
		return null;
	}

	@Override
	public Date getDataPagamento(String linha) {
		return null;
	}

	@Override
	public String getCodigoControleCedente(String linha) {
		return null;
	}

	@Override
	public Date getDataProcessamentoBanco(String linha) {
		return null;
	}

	@Override
	public String getMotivoOcorrencia(String linha) {
		return null;
	}

	@Override
	public Date getDataVencimento(String linha) {
		return null;
	}

	@Override
	public Date getDataLiquidacao(String linha) {
		return null;
	}

	@Override
	public Double getValorTitulo(String linha) {
		return null;
	}

    @Override
    public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha) {
        return null;
    }
	
}
