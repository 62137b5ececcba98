/*
 * Turns a list of boletos into PDFs and opens or prints them on the desktop. showPDFForBoletos
 * splits the list by how each boleto is rendered: gateway-generated boletos are merged into one
 * PDF by BoletoGatewayManager, and the rest are rendered by the report engine with session
 * parameters. Each resulting byte array goes through generatePDFFile, which writes it to a
 * numbered temp file, opens it and optionally prints it. A mixed list therefore produces two
 * files.
 */
package financeiro.boleto;

import base.gui.printers.ImpressoraController;
import base.manager.local.FacadeFactoryLocal;
import base.manager.reports.ReportsManager;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.util.FileAction;

import swa.persistency.exceptions.GenericException;

public class BoletoPrinter {
	public static BoletoPrinter instance;

	/**
	 * Grows by one per generated file and is used in the temp file name, so successive PDFs in the
	 * same run do not overwrite each other.
	 */
	public int processos = 0;

	public static BoletoPrinter getInstance() {
		if (instance == null) {
			instance = new BoletoPrinter();
		}
		return instance;
	}

	public void showPDFForBoletos(ArrayList<Boleto> boletos, Class<? extends BoletoGeral> reportInterfaceClass) throws GenericException {
		showPDFForBoletos(boletos, reportInterfaceClass, false, false);
	}

	public void showPDFForBoletos(ArrayList<Boleto> boletos, Class<? extends BoletoGeral> reportInterfaceClass, boolean isImprimir, boolean isUsarImpressoraPadrao)
			throws GenericException {

		if (reportInterfaceClass == null) {
			throw new GenericException("Report Interface não pode ser nulo.");
		}

		try {

			ArrayList<Boleto> withGateway = new ArrayList<>(0);
			ArrayList<Boleto> withoutGateway = new ArrayList<>(0);

			// Boletos com gateway que nao usam a configuracao do metodo de recebimento sao gerados pelo gateway
			for(Boleto boleto : boletos){
				// A boleto goes to the gateway path only when it has a gateway id and
				// utilizarConfigMetodoRecebimento is not 1. A boleto with a gateway id but that
				// flag set to 1 falls to the report path.
				if((boleto.get_idBoletoGateway() != null) && !(Validate.eq(boleto.get_utilizarConfigMetodoRecebimento(), 1))) {
					withGateway.add(boleto);
				} else {
					withoutGateway.add(boleto);
				}
			}

			// This runs before the authorization check below, so a gateway PDF can already be open
			// when that check throws.
			if(Validate.isNotEmpty(withGateway)) {
				BoletoGatewayManager bm = FacadeFactoryLocal.newInstance(BoletoGatewayManager.class);
				byte[] file = bm.createSinglePdf(withGateway, reportInterfaceClass, Session.getUsuario());
				generatePDFFile(file, isImprimir, isUsarImpressoraPadrao);
			}

			// Demais boletos sao gerados pelo relatorio
			if(Validate.isNotEmpty(withoutGateway)) {

				for (Boleto b : withoutGateway) {
					// Only gateway-linked boletos that were sent to the report path are examined
					// here. One awaiting authorization aborts report generation for the whole
					// group.
					if (b.get_idBoletoGateway() != null && BoletoGateway.BOLETO_BANCO_BRASIL.equals(b.get_gateway()) && BoletoGateway.BB_V2.equals(b.get_bolBBVersion())
							&& BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.equals(b.get_statusBoletoRegistroGateway())) {
						throw new GenericException("O boleto está aguardando autorização");
					}
				}

				Map<String, Object> parameters = new HashMap<>(0);
				// The joined boleto ids are wrapped in parentheses before being passed as a report
				// parameter; user and organization ids come from the current Session.
				parameters.put("P_BOLETOS", "(" + StringUtil.commafyIds(withoutGateway, "idBoleto") + ")");
				parameters.put("P_ID_USUARIO", Session.getUsuario().getIdUsuario().toString());
				parameters.put("P_ID_ORG", Session.getOrganizacao().getId_org().toString());

				ReportsManager rm = FacadeFactoryLocal.newInstance(ReportsManager.class);
				byte[] file = rm.geraRelatorioPDFtoByte(reportInterfaceClass.getName(), parameters, Session.getUsuario());

				if(file != null) generatePDFFile(file, isImprimir, isUsarImpressoraPadrao);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	private void generatePDFFile(byte[] file, boolean isImprimir, boolean isUsarImpressoraPadrao) throws GenericException {
		try {

			// Building the PdfReader parses the bytes, so data that is not a valid PDF fails here,
			// before any file is written.
			PdfReader reader = new PdfReader(file);

			Document document = new Document();

			// Example: with processos at 0 the file is boletosJacad0.pdf in java.io.tmpdir, and
			// the next call writes boletosJacad1.pdf.
			String arquivo = System.getProperty("java.io.tmpdir") + File.separator + "boletosJacad" + processos + ".pdf";

			salvarByteToPDF(file, arquivo);

			if (Desktop.isDesktopSupported()) {
				try {
					// If the desktop cannot open the file, the user is offered a save via
					// FileAction instead.
					Desktop.getDesktop().open(new File(arquivo));
				} catch (Exception e) {
					FileAction.saveToFile(new File(arquivo));
				}
			} else {
				FileAction.saveToFile(new File(arquivo));
			}


			// Incremented only after a successful write and open; a failure earlier reuses the
			// same number next time.
			processos++;

			if(isImprimir){
				if(!isUsarImpressoraPadrao){
					ImpressoraController.getInstance().imprimePDFComImpressoraDaConfiguracaoDoUsuario(new File(arquivo));
				}
				else{
					ImpressoraController.getInstance().imprimePDFComImpressoraPadraoDoUsuario(new File(arquivo));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	/**
	 * Overwrites any existing file at that path. An IOException becomes a GuiException naming the
	 * path, which generatePDFFile wraps again in a GenericException.
	 */
	public static void salvarByteToPDF(byte[] bytes, String arquivo) throws GuiException {

		try (FileOutputStream fos = new FileOutputStream(arquivo)) {
			fos.write(bytes);
			fos.flush();

		} catch (IOException ex) {
			ex.printStackTrace();
			throw new GuiException("Erro ao salvar arquivo especificado: \n" + arquivo);
		}
	}

}
