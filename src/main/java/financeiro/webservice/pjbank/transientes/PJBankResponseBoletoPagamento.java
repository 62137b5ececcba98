/*
 * Mirrors one boleto record from the bank's JSON replies and is the return type of
 * consultaInformacoesBoleto and of both extratoPagamentoBoleto overloads. Monetary values are
 * boxed Doubles, identifiers mix Integer and String, and every date is stored exactly as received,
 * as a String. Three helpers, getDataVencimento, getDataPagamento and getDataCredito, parse those
 * strings on demand with one static MM/dd/yyyy formatter shared by all instances. They lock the
 * formatter during each parse and return null instead of throwing when the value is missing or
 * cannot be parsed.
 */
package financeiro.webservice.pjbank.transientes;

import base.util.validate.Validate;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

import jdaap.gui.components.data.DateUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unrecognised JSON properties are skipped instead of failing the mapping. Known ones bind by bean
 * name: a getter such as getNosso_numero maps to the key nosso_numero because Jackson lowercases
 * only the first letter after get or set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PJBankResponseBoletoPagamento implements Serializable {

	private Integer status;
	private String msg;
	private Double valor;
	private Double valor_pago;
	private Double valor_liquido;
	private Double valor_tarifa;
	private Double valor_original;
	private String nosso_numero;
	private String nosso_numero_original;
	private String pedido_numero;
	private String banco_numero;
	private String token_facilitador;
	/**
	 * id_unico is an Integer while nosso_numero and pedido_numero are Strings, so leading zeros
	 * survive only in the latter.
	 */
	private Integer id_unico;
	private Integer id_unico_original;
	private String data_vencimento;
	private String data_pagamento;
	private String data_credito;
	private String link;
	private String link_info;
	private String pagador;
	private String registro_sistema_bancario;
	/**
	 * Unlike the three dates above, this one has no parsing helper and is only available as the
	 * raw string.
	 */
	private String data_registro_sistema_bancario;
	private Integer duplicado;
	private String registro_rejeicao_motivo;

	private String forma_liquidacao;
	private String qrcode;
	private String linkGrupo;

	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, which is why every parse below
	 * runs inside synchronized (sdf). Its default lenient mode accepts out-of-range parts, so a
	 * month of 13 rolls over into the next year instead of failing.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Double getValor_pago() {
		return valor_pago;
	}

	public void setValor_pago(Double valor_pago) {
		this.valor_pago = valor_pago;
	}

	public Double getValor_liquido() {
		return valor_liquido;
	}

	public void setValor_liquido(Double valor_liquido) {
		this.valor_liquido = valor_liquido;
	}

	public Double getValor_tarifa() {
		return valor_tarifa;
	}

	public void setValor_tarifa(Double valor_tarifa) {
		this.valor_tarifa = valor_tarifa;
	}

	public String getNosso_numero() {
		return nosso_numero;
	}

	public void setNosso_numero(String nosso_numero) {
		this.nosso_numero = nosso_numero;
	}

	public String getNosso_numero_original() {
		return nosso_numero_original;
	}

	public void setNosso_numero_original(String nosso_numero_original) {
		this.nosso_numero_original = nosso_numero_original;
	}

	public String getPedido_numero() {
		return pedido_numero;
	}

	public void setPedido_numero(String pedido_numero) {
		this.pedido_numero = pedido_numero;
	}

	public String getBanco_numero() {
		return banco_numero;
	}

	public void setBanco_numero(String banco_numero) {
		this.banco_numero = banco_numero;
	}

	public String getToken_facilitador() {
		return token_facilitador;
	}

	public void setToken_facilitador(String token_facilitador) {
		this.token_facilitador = token_facilitador;
	}

	public Integer getId_unico() {
		return id_unico;
	}

	public void setId_unico(Integer id_unico) {
		this.id_unico = id_unico;
	}

	public Integer getId_unico_original() {
		return id_unico_original;
	}

	public void setId_unico_original(Integer id_unico_original) {
		this.id_unico_original = id_unico_original;
	}

	public Date getDataVencimento() {
		// Only null is short-circuited. An empty string reaches parse, which throws, so it still
		// yields null, but only after a stack trace is printed.
		if (getData_vencimento() == null) {
			return null;
		}
		try {
			synchronized (sdf) {
				// parse yields a java.util.Date at midnight in the JVM's default time zone, which
				// DateUtil.getSQLDate turns into the java.sql.Date returned.
				return DateUtil.getSQLDate(sdf.parse(getData_vencimento()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Date getDataPagamento() {
		// This helper alone uses Validate.isNullOrEmpty, so an empty payment date returns null
		// quietly without reaching the parser.
		if (Validate.isNullOrEmpty(getData_pagamento())) {
			return null;
		}
		try {
			synchronized (sdf) {
				return DateUtil.getSQLDate(sdf.parse(getData_pagamento()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Date getDataCredito() {
		// Same null-only check as getDataVencimento, with the same behaviour for empty strings.
		if (getData_credito() == null) {
			return null;
		}
		try {
			synchronized (sdf) {
				return DateUtil.getSQLDate(sdf.parse(getData_credito()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getData_vencimento() {
		return data_vencimento;
	}

	public void setData_vencimento(String data_vencimento) {
		this.data_vencimento = data_vencimento;
	}

	public String getData_pagamento() {
		return data_pagamento;
	}

	public void setData_pagamento(String data_pagamento) {
		this.data_pagamento = data_pagamento;
	}

	public String getData_credito() {
		return data_credito;
	}

	public void setData_credito(String data_credito) {
		this.data_credito = data_credito;
	}

	public String getPagador() {
		return pagador;
	}

	public void setPagador(String pagador) {
		this.pagador = pagador;
	}

	public String getRegistro_sistema_bancario() {
		return registro_sistema_bancario;
	}

	public void setRegistro_sistema_bancario(String registro_sistema_bancario) {
		this.registro_sistema_bancario = registro_sistema_bancario;
	}

	public String getData_registro_sistema_bancario() {
		return data_registro_sistema_bancario;
	}

	public void setData_registro_sistema_bancario(String data_registro_sistema_bancario) {
		this.data_registro_sistema_bancario = data_registro_sistema_bancario;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink_info() {
		return link_info;
	}

	public void setLink_info(String link_info) {
		this.link_info = link_info;
	}

	public Integer getDuplicado() {
		return duplicado;
	}

	public void setDuplicado(Integer duplicado) {
		this.duplicado = duplicado;
	}

	public String getRegistro_rejeicao_motivo() {
		return registro_rejeicao_motivo;
	}

	public void setRegistro_rejeicao_motivo(String registro_rejeicao_motivo) {
		this.registro_rejeicao_motivo = registro_rejeicao_motivo;
	}

	public Double getValor_original() {
		return valor_original;
	}

	public void setValor_original(Double valor_original) {
		this.valor_original = valor_original;
	}

	public String getForma_liquidacao() {
		return forma_liquidacao;
	}

	public void setForma_liquidacao(String forma_liquidacao) {
		this.forma_liquidacao = forma_liquidacao;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getLinkGrupo() {
		return linkGrupo;
	}

	public void setLinkGrupo(String linkGrupo) {
		this.linkGrupo = linkGrupo;
	}

	/**
	 * Lists every instance field with its raw value, showing dates as received rather than parsed;
	 * the static formatter is left out.
	 */
	@Override
	public String toString() {
		return "PJBankResponseBoletoPagamento [status=" + status + ", msg=" + msg + ", valor=" + valor + ", valor_pago=" + valor_pago + ", valor_liquido=" + valor_liquido + ", valor_tarifa=" + valor_tarifa
				  + ", valor_original=" + valor_original + ", nosso_numero=" + nosso_numero + ", nosso_numero_original=" + nosso_numero_original + ", pedido_numero=" + pedido_numero + ", banco_numero="
				  + banco_numero + ", token_facilitador=" + token_facilitador + ", id_unico=" + id_unico + ", id_unico_original=" + id_unico_original + ", data_vencimento=" + data_vencimento + ", data_pagamento="
				  + data_pagamento + ", data_credito=" + data_credito + ", link=" + link + ", link_info=" + link_info + ", pagador=" + pagador + ", registro_sistema_bancario=" + registro_sistema_bancario
				  + ", data_registro_sistema_bancario=" + data_registro_sistema_bancario + ", duplicado=" + duplicado + ", registro_rejeicao_motivo=" + registro_rejeicao_motivo + ", forma_liquidacao="
				  + forma_liquidacao + ", qrcode=" + qrcode + ", linkGrupo=" + linkGrupo + "]";
	}

}
