package financeiro.manager.impl.nfse;
import base.beansutils.ValidarCPF;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.impl.NotaFiscalValidacaoException;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {
	
	private void processarNotaByStatus(String statusJacad, NotaFiscal nota,
			NotaFiscalServicoGateway config, NotaFiscalEmpresa empresa,
			Usuario usuario, ManagerSaasService managerSaas) throws GenericException, RemoteException, SQLException {
		
		// Notes still waiting to be sent or that failed at lot send are left untouched. This
		// includes the final status cleanup at the end of the method.
		if(StringUtil.in(nota.getNfseStatus(), new Object[]{NotaFiscal.NFSE_AGUARDANDO_ENVIO, NotaFiscal.NFSE_ERRO_ENVIO_LOTE})) {
			return;
		}
		
		System.out.println("nota status: " + NotaFiscal.NFSE_AUTORIZADA + " " + nota.getNfseStatus());
		if(NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus())) {
			// An authorized note is cancelled only when the JACAD side asks for it. Cancellation
			// follow-up runs only if the gateway actually returned it as cancelled. Otherwise the
			// note keeps whatever status cancelar produced.
			if(NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO.equals(statusJacad)) {
				nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
				nota = cancelar(nota, config, empresa, usuario, managerSaas);
				if(NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())){
					nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
				}
			}else {
				nota = processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario);				
			}
		}else if(NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus())) {
			nota = processsarCancelamentoNotaFiscal(nota, config, usuario);
		}else if(NotaFiscal.NFSE_PENDENTE.equals(statusJacad) ||
				(NotaFiscal.NFSE_ENVIADA.equals(statusJacad) && !NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus()))) {
			nota = resolve(nota, config, empresa, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(statusJacad)) {
			nota = descartar(nota, config, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_REGISTRADA.equals(statusJacad)) {
			nota = resolve(nota, config, empresa, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_REJEITADA.equals(statusJacad) || NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
			nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_DESCARTE);
			nota.setMotivoCancelamento((Validate.isNullOrEmpty(nota.getMotivoCancelamento()) ? "" : nota.getMotivoCancelamento()) +"\nNota descartada automaticamente pelo JACAD.");
			nota.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			nota = descartar(nota, config, usuario, managerSaas);
		}else if(NotaFiscal.NFSE_ERRO_ENVIO_LOTE.equals(statusJacad)) {
			nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
			nota.setProcessando(0);
			nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
		}
		
		// Whatever branch ran, a note that ended in a final status is marked as processing
		// finished and released (processando = 0). That way it is not picked up again.
		if(StringUtil.in(nota.getNfseStatus(), new Object[]{NotaFiscal.NFSE_AUTORIZADA, NotaFiscal.NFSE_CANCELADA, 
				NotaFiscal.NFSE_CANCELADA_MANUALMENTE, NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,
				NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_DISPENSADA, NotaFiscal.NFSE_DENEGADA}) &&
				!NotaFiscal.PROCESSAMENTO_CONCLUIDO.equals(nota.getStatusProcessamento())) {
			nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
		}
		
	}
	
	@Override
	public List<NotaFiscalLote> findOrCreateLotesByEmpresaAndNotas(NotaFiscalEmpresa empresa, ArrayList<NotaFiscal> notas, Usuario usuario) throws GenericException, RemoteException {
        List<NotaFiscal> notasComLote = notas.stream()
            .filter(nota -> nota.getIdNotaFiscalLote() != null)
            .collect(Collectors.toList());
        
        StringBuilder where = new StringBuilder(" 1=1 ");
        where.append(" and nfl.id_nota_fiscal_lote in (" + StringUtil.commafyIds(
            notasComLote,"idNotaFiscalLote") + " )");
        where.append(" and nfl.id_nota_fiscal_empresa = " + empresa.getIdNotaFiscalEmpresa() + "  ");
        
        // Lots are also filtered by company. A note pointing to another company's lot is neither
        // returned in a lot nor re-batched, because it already has a lot id.
        List<NotaFiscalLote> lotes = (List<NotaFiscalLote>) this.findByOthersFields(
            new NotaFiscalLote(), null, where.toString(), null, null);
        
        for (NotaFiscalLote notaFiscalLote : lotes) {
            NotaFiscal notaFiscal = new NotaFiscal();
            notaFiscal.setIdNotaFiscalLote(notaFiscalLote.getIdNotaFiscalLote());
            
            // Each lot's notes are reloaded from the database. The lot can therefore hold notes
            // that were not in the input list.
            List<NotaFiscal> notasLote = (List<NotaFiscal>) this.findByOthersFields(notaFiscal, usuario);
            notaFiscalLote.setNotas(notasLote);
        }
        
        List<NotaFiscal> notasSemLote = notas.stream()
            .filter(nota -> nota.getIdNotaFiscalLote() == null)
            .collect(Collectors.toList());
            
        if(!notasSemLote.isEmpty()) {
            List<NotaFiscalLote> novosLotes = criarLotes(empresa, new ArrayList<>(notasSemLote), usuario);
            lotes.addAll(novosLotes);
        }
        
        return lotes;
    }
	
	@Override
	public List<NotaFiscalLote> criarLotes(NotaFiscalEmpresa empresa, ArrayList<NotaFiscal> notas, Usuario usuario) throws GenericException, RemoteException {
		// Dividir as notas em lotes conforme o tamanho de lote do gateway
		ArrayList<NotaFiscalLote> lotes = new ArrayList<NotaFiscalLote>();
		// The lot size depends on the company gateway. Only MANAGER_SAAS uses its own size; any
		// other value, including null, uses the PlugNotas size. The size must be positive, since
		// zero would never advance i. With a size of 50 and 120 notes, lots hold 50, 50 and 20
		// notes.
		Integer lote = !GatewayNotaFiscal.MANAGER_SAAS.equals(empresa.get_gateway()) ? INotaFiscalGateway.LOTE_PLUGNOTAS : INotaFiscalGateway.LOTE_MANAGER_SAAS;
		for (int i = 0; i < notas.size(); i += lote) {
		    int endIndex = Math.min(i + lote, notas.size());
	        NotaFiscalLote notaFiscalLote = new NotaFiscalLote();
            notaFiscalLote.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
            notaFiscalLote.setStatus("AGUARDANDO_ENVIO");
            notaFiscalLote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_AGUARDANDO);
            notaFiscalLote.setProcessando(0);
            // subLista is a view over notas. The lot ids set below are visible on the caller's
            // objects.
            List<NotaFiscal> subLista = notas.subList(i, endIndex);
            
            // Missing values count as zero, and the totals are summed as double.
            Double valorTotalServico = 0D;
            Double valorTotalDeducoes = 0D;
            Double valorTotalBaseCalculo = 0D;
            for (NotaFiscal notaFiscal : subLista) {
            	valorTotalServico += notaFiscal.getValorServicos() != null ? notaFiscal.getValorServicos().doubleValue() : 0D;
            	valorTotalDeducoes += notaFiscal.getValorDeducoes() != null ? notaFiscal.getValorDeducoes().doubleValue() : 0D;
            	valorTotalBaseCalculo += notaFiscal.getValorBaseCalculo() != null ? notaFiscal.getValorBaseCalculo().doubleValue() : 0D; 
            }
            
            notaFiscalLote.setValorTotalServicos(valorTotalServico);
            notaFiscalLote.setValorTotalDeducoes(valorTotalDeducoes);
            notaFiscalLote.setValorTotalBaseCalculo(valorTotalBaseCalculo);
            
            notaFiscalLote.setDadosBasicos(usuario, true);
            // The lot is inserted first because its generated id is what the notes are linked to.
            notaFiscalLote = (NotaFiscalLote) this.insert(notaFiscalLote, usuario);
            for (NotaFiscal notaFiscal : subLista) {
                notaFiscal.setIdNotaFiscalLote(notaFiscalLote.getIdNotaFiscalLote());
                notaFiscal.setDadosBasicos(usuario, false);
                this.update(notaFiscal, usuario);
            }
            
            notaFiscalLote.getNotas().addAll(subLista);
			lotes.add(notaFiscalLote);
		}
		return lotes;
	}

	@Override
	public NotaFiscalLote findLoteById(NotaFiscalLote lote, Usuario usuario)
			throws GenericException, RemoteException {
		
		// The lot's notes are reloaded by lot id, not taken from the argument.
		NotaFiscalLote dbLote = (NotaFiscalLote)this.findByOnlyPrimaryKey(lote, usuario);
		NotaFiscal nota = new NotaFiscal();
		nota.setIdNotaFiscalLote(dbLote.getIdNotaFiscalLote());
		dbLote.setNotas((List<NotaFiscal>)findByOthersFields(nota, null));
		
		return dbLote;
	}

	@Override
	public void forcarProcessamentoNotaFiscal(NotaFiscal nota, Usuario usuario)
			throws GenericException, RemoteException, NotaFiscalValidacaoException {
		// BUSCAR A EMPRESA DA NOTA PARA VERIFICAR SUAS CONFIGURA\u00c7\u00d5ES DE ENVIO
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
		empresa = (NotaFiscalEmpresa)this.findByOnlyPrimaryKey(empresa, usuario);
		
		if(empresa.getDataVencimentoCertificado() != null ){
			if(DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1){
				throw new GenericException("Certificado para emiss\u00e3o de notas venceu, favor entre em contato com o suporte para renova\u00e7\u00e3o do mesmo. ");
			} 
		}
		// In the DSF standard, RPS numbering must stay in sequence, so a forced send is refused.
		if("DSF".equals(empresa.getPadraoNfse())) {
			throw new GenericException("No padr\u00e3o DSF voc\u00ea precisa aguardar o envio autom\u00e1tico das notas para manter a sequ\u00eancia da numera\u00e7\u00e3o do RPS");
		}
		
		if(Validate.eq(empresa.get_envioSequencial(), 1)) {
			throw new GenericException("Notas de gateways com Envio Sequencial n\u00e3o podem for\u00e7ar processamento. ");
		}
		
		// Notes that are already final or still awaiting release return silently, with no log and
		// no processing.
		if(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfseStatus()) ||
		   NotaFiscal.NFSE_AUTORIZADA.equals(nota.getNfseStatus()) || 
		   NotaFiscal.NFSE_CANCELADA.equals(nota.getNfseStatus()) ||
		   NotaFiscal.NFSE_CANCELADA_MANUALMENTE.equals(nota.getNfseStatus()) || 
		   NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS.equals(nota.getNfseStatus()) || 
		   NotaFiscal.NFSE_DESCARTADA.equals(nota.getNfseStatus())) {
			return;
		}
		
		if(empresa.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
		}
		
		NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
		configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
		configGateway = (NotaFiscalServicoGateway)this.findByOnlyPrimaryKey(configGateway, usuario);
		
		if(configGateway == null || configGateway.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("N\u00e3o foi encontrado nenhum gateway configurado para a empresa.");
		}
		
		
		//valida\u00e7\u00e3o dos dados do tomador (cidade e CPF)
		
		if(!NotaFiscal.NFSE_REJEITADA.equals(nota.getNfseStatus())) {
			 String msg = "";
			// The IBGE city check applies only when the gateway configuration enables it. The CPF
			// check always applies to individuals (FISICA).
			if(Validate.eq(configGateway.getValidarCodigoIBGECidadeTomador(), 1)) {
				if(nota.get_idCidadeTomador() == null) {
					msg += "-O perfil do tomador "+nota.get_nomeTomador()+" n\u00e3o possui uma cidade de endere\u00e7o;\n";
				}else if (Validate.isNullOrEmpty(nota.get_codigoIBGECidadeTomador())) {
					msg += "-O perfil do tomador "+nota.get_nomeTomador()+" n\u00e3o possui o c\u00f3digo IBGE informado para a sua cidade de endere\u00e7o;\n";
				}
			}
			
			if ("FISICA".equals(nota.get_tipoPessoaTomador())) {
				if (Validate.isNullOrEmpty(nota.get_cpfTomador())) {
					msg += "-O perfil do tomador "+nota.get_nomeTomador()+" n\u00e3o possui o CPF informado;\n";
				}else {
					if (!ValidarCPF.validarCPF(nota.get_cpfTomador(), true)) {
						msg += "-O perfil do tomador "+nota.get_nomeTomador()+" est\u00e1 com o CPF incorreto;\n";
					}
				}
			}

			if(!"".equals(msg)) {
				throw new NotaFiscalValidacaoException(msg);
			}
		}
		
		// The log is written before processing, with the same status as both old and new.
		this.registrarLog(nota, "Processamento for\u00e7ado", "For\u00e7ando processamento da Nota Fiscal", null, nota.getNfseStatus(), nota.getNfseStatus(), usuario, null);
		
		this.processar(nota, configGateway, usuario, null);
	}

	
}
