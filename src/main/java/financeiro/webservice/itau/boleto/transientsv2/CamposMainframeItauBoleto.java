package financeiro.webservice.itau.boleto.transientsv2;

/**
 * Campo devolvido pelo mainframe do banco: os mesmos campos (campo, mensagem, valor) de um campo
 * de erro.
 */
public class CamposMainframeItauBoleto extends ItauBoletoErrorCampo {
}
