/*
 * Stands in for the boleto library org.jboleto, which no registry serves: writes boletos to a
 * PDF through iText, one page each, with the bank, digitable line, fields and the bar code.
 */
package org.jboleto.control;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BarcodeInter25;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jboleto.Banco;
import org.jboleto.JBoletoBean;

/**
 * Writes boletos into one A4 PDF through iText: the constructor opens the document, and each
 * addBoleto call puts one boleto on its own page, with a header of bank code, check digit and
 * digitable line, a two-column table of bean fields and Banco formatters, and an interleaved 2 of
 * 5 bar code with no text. Call close after the last boleto so the PDF is finished.
 */
public class Generator {

	private static final Font ROTULO = new Font(Font.HELVETICA, 6);
	private static final Font VALOR = new Font(Font.HELVETICA, 9);
	private static final Font LINHA = new Font(Font.HELVETICA, 11, Font.BOLD);

	private final Document document;
	private final PdfWriter writer;
	private int boletos;

	public Generator(OutputStream saida) throws DocumentException {
		document = new Document(PageSize.A4, 30, 30, 30, 30);
		writer = PdfWriter.getInstance(document, saida);
		document.open();
	}

	public void addBoleto(JBoletoBean bean, Banco banco) throws DocumentException {
		if (boletos++ > 0) {
			document.newPage();
		}
		String numero = banco.getNumero();
		String bancoFormatado = numero + "-" + bean.getDigitoCodigoBarras(numero);
		Paragraph cabecalho = new Paragraph(bancoFormatado + "   " + banco.getLinhaDigitavel(), LINHA);
		cabecalho.setAlignment(Element.ALIGN_RIGHT);
		document.add(cabecalho);

		PdfPTable tabela = new PdfPTable(new float[] { 4, 2 });
		tabela.setWidthPercentage(100);
		tabela.setSpacingBefore(4);
		campo(tabela, "Local de pagamento", bean.getLocalPagamento());
		campo(tabela, "Vencimento", bean.getDataVencimento());
		campo(tabela, "Cedente", bean.getCedente());
		campo(tabela, "Agência/Código cedente", banco.getAgenciaCodCedenteFormatted());
		campo(tabela, "Data do documento / Nº documento", bean.getDataDocumento() + "   " + bean.getNoDocumento());
		campo(tabela, "Nosso número", banco.getNossoNumeroFormatted());
		campo(tabela, "Carteira / Espécie / Aceite", banco.getCarteiraFormatted() + "   " + texto(bean.getEspecieDocumento()) + "   " + texto(bean.getAceite()));
		campo(tabela, "Valor do documento", new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(new BigDecimal(bean.getValorBoleto().trim())));
		campo(tabela, "Instruções", instrucoes(bean));
		campo(tabela, "Data de processamento", bean.getDataProcessamento());
		PdfPCell sacado = celula("Sacado", bean.getNomeSacado() + "  " + texto(bean.getCpfSacado()) + texto(bean.getCnpjSacado()) + "\n"
				+ texto(bean.getEnderecoSacado()) + " " + texto(bean.getBairroSacado()) + "\n"
				+ texto(bean.getCepSacado()) + " " + texto(bean.getCidadeSacado()) + " " + texto(bean.getUfSacado()));
		sacado.setColspan(2);
		tabela.addCell(sacado);
		document.add(tabela);

		BarcodeInter25 codigo = new BarcodeInter25();
		codigo.setCode(banco.getCodigoBarras());
		codigo.setBarHeight(46f);
		codigo.setX(.73f);
		codigo.setN(3f);
		codigo.setFont(null);
		Image imagem = codigo.createImageWithBarcode(writer.getDirectContent(), null, null);
		imagem.setSpacingBefore(8);
		document.add(imagem);
	}

	public void close() {
		document.close();
	}

	private static String instrucoes(JBoletoBean bean) {
		StringBuilder sb = new StringBuilder();
		for (String instrucao : new String[] { bean.getInstrucao1(), bean.getInstrucao2(), bean.getInstrucao3(), bean.getInstrucao4(), bean.getInstrucao5() }) {
			if (instrucao != null && !instrucao.isEmpty()) {
				sb.append(instrucao).append('\n');
			}
		}
		return sb.toString();
	}

	private static void campo(PdfPTable tabela, String rotulo, String valor) {
		tabela.addCell(celula(rotulo, valor));
	}

	private static PdfPCell celula(String rotulo, String valor) {
		Phrase frase = new Phrase(rotulo + "\n", ROTULO);
		frase.add(new Phrase(texto(valor), VALOR));
		return new PdfPCell(frase);
	}

	private static String texto(String valor) {
		return valor == null ? "" : valor;
	}
}
