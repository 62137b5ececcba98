package financeiro.manager.impl.nfse;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.ManagerSaasServiceV2;
import financeiro.nfse.impl.ManagerSaasAuthenticationException;
import financeiro.nfse.impl.ManagerSaasServiceImpl;
import financeiro.nfse.impl.ManagerSaasServiceV2Impl;
import financeiro.nfse.impl.ManagerSaasValidacaoException;
import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import jdaap.gui.components.data.DateUtil;

import kong.unirest.UnirestException;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager{
    
    @Override
    public NotaFiscalLote processarLote(NotaFiscalLote lote, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException, ManagerSaasAuthenticationException{
        long startTime = System.currentTimeMillis();
        this.validarLote(lote);
        
        if(usuario == null || usuario.getIdUsuario() == null){
            throw new GenericException("Nenhum Usuário informado para esta operação.");
        } else if (config == null || config.getIdNotaFiscalServicoGateway() == null){
            throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
        }
        
        try{
            //Obtendo lote
            lote = this.findLoteById(lote, usuario);
            if(lote == null || lote.getIdNotaFiscalLote() == null){
                throw new GenericException("Nenhum Lote de NFS-e encontrado para esta operação.");
            }
            
            // Notes dropped here are neither sent nor saved. verificarLoteFinalizado also judges
            // only the notes that remain.
            lote.setNotas(lote.getNotas().stream()
                    .filter(nota -> this.isPodeAlterarNFSE(nota) || NotaFiscal.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento()))
                    .collect(Collectors.toList()));
            
            // With nothing left to process, the batch is closed without contacting the service.
            if(lote.getNotas().isEmpty()){
                System.out.println("THREAD ENVIO NOTAS POR LOTE: lote sem notas para processar");
                lote.setStatus("FINALIZADO");
                this.update(lote, usuario);
                return lote;
            }
            
            
            NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
            empresa.setIdNotaFiscalEmpresa(lote.getIdNotaFiscalEmpresa());
            empresa = (NotaFiscalEmpresa) super.findByOnlyPrimaryKey(empresa, usuario);
            
            if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null){
                throw new GenericException("Nenhuma Empresa da NFSe foi encontrada para esta operação.");
            }
            
            ManagerSaasService manter;
            String statusJacad = null;
            
            try{
                ManagerSaasServiceV2 saas = new ManagerSaasServiceV2Impl();
                List<NFSeConsulta> retorno = null;
                try{
                    retorno = this.findByLote(lote, config, empresa, usuario, saas);
                } catch (ManagerSaasAuthenticationException e){
                    throw e;
                } catch(Exception e){
                    e.printStackTrace();
                    this.registrarLogLote(lote, "Consulta por lote", "Erro de comunicação com o Manager Saas", e.getMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
                    return lote;
                }
                
                // A non-null empty result for a batch awaiting send means the cloud has no such
                // batch yet, so it is transmitted now.
                if(retorno != null && retorno.isEmpty() && StringUtil.in(lote.getStatus(), "AGUARDANDO_ENVIO")){ //caso não exista lote no CLOUD
                    // Returning here skips both transmission and the final save. The batch stays
                    // AGUARDANDO_ENVIO and is tried again on a later run.
                    if(empresa.getDataVencimentoCertificado() != null && DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado()) == 1) {
                        return lote; // se o certificado estiver vencido, sair fora
                    }
                    if(!Validate.eq(lote.getProcessando(), 1)){
                        lote.setProcessando(1);
                    }
                    //Validando numeração do Lote
                    
                    if(lote.getNotas().stream().anyMatch(nota -> Validate.isNullOrEmpty(nota.getNumeroRps()) && Validate.isNullOrEmpty(nota.getLote()))) {
                        ManagerSaasService managerSaas = new ManagerSaasServiceImpl();
                        NFSeConsulta ultimaNotaAutorizada = this.findUltimoRpsEmitido(lote.getNotas().get(0), usuario, managerSaas);
                        // The batch number must be set before the RPS numbers, because
                        // adicionarRpsNotas copies lote.getNumeroLote() into every note.
                        this.adicionarNumeroLote(lote, ultimaNotaAutorizada, usuario);
                        this.adicionarRpsNotas(lote, ultimaNotaAutorizada, usuario);
                    }
                    lote = transmitirLote(lote, config, empresa, usuario, saas);
                    try{
                        // The batch is queried again after transmission to pick up the handle,
                        // batch number and RPS number assigned by the service.
                        retorno = this.findByLote(lote, config, empresa, usuario, saas);
                        
                        for (NFSeConsulta nfSeConsulta : retorno) {
                            // Every returned entry must match a note of this batch. If one does
                            // not, get() throws, and the catch below logs it as a communication
                            // error and returns the batch without saving it.
                            NotaFiscal nota = lote.getNotas().stream()
                                    .filter(nf -> nf.getIdNotaFiscal().toString().equals(nfSeConsulta.getIdintegracao()))
                                    .findFirst()
                                    .get();
                            
                            //inserir o handle na nota
                            if(!Validate.isNullOrEmpty(nfSeConsulta.getHandle())) {
                                nota.setHandle(nfSeConsulta.getHandle());
                            }
                            
                            //inserir o lote na nota
                            if(!Validate.isNullOrEmpty(nfSeConsulta.getNlote())) {
                                nota.setLote(nfSeConsulta.getNlote());
                            }
                            
                            //inserir o número RPS na nota
                            if(!Validate.isNullOrEmpty(nfSeConsulta.getNrps())) {
                                nota.setNumeroRps(nfSeConsulta.getNrps());
                            }

                            nota = this.processaRetornoTecnoSpeed(nota, nfSeConsulta, config);
                        }
                    } catch(ManagerSaasAuthenticationException msae){
                        throw msae;
                    } catch(Exception e){
                        e.printStackTrace();
                        this.registrarLogLote(lote, "Consulta por lote", "Erro de comunicação com o Manager Saas", e.getMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
                        return lote;
                    }
                } else {
                    // An empty result for a batch that is not awaiting send means the service
                    // holds nothing for it, so notes awaiting discard are closed as discarded.
                    if(retorno != null && retorno.isEmpty() && lote.getNotas().stream().anyMatch(nfs -> NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(nfs.getNfseStatus()))){
                        for (NotaFiscal notaFiscal : lote.getNotas()) {
                            if (NotaFiscal.NFSE_AGUARDANDO_DESCARTE.equals(notaFiscal.getNfseStatus())) {
                                notaFiscal.setDataCancelamento(new Timestamp(Calendar.getInstance().getTimeInMillis()));
                                notaFiscal.setSituacao("INATIVA");
                                notaFiscal.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
                                notaFiscal.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                notaFiscal.setProcessando(0);
                                notaFiscal.setDadosBasicos(usuario, false);
                                this.update(notaFiscal, usuario);
                                // statusJacad is replaced per note in the loop below before it is
                                // read.
                                statusJacad = NotaFiscal.NFSE_DESCARTADA;
                            }
                        }
                    } else {
                        for (NotaFiscal nota : lote.getNotas()) {
                            String idNotaFiscal = nota.getIdNotaFiscal().toString();

                            // Each note looks up its own entry by ID. An empty result is replaced
                            // by an empty NFSeConsulta. If a non-empty result has no entry for a
                            // note, get() throws, and the outer catch then marks the whole batch
                            // INVALIDO.
                            NFSeConsulta nfSeConsulta = !retorno.isEmpty() ? retorno.stream()
                                    .filter(nf -> idNotaFiscal.equals(nf.getIdintegracao()))
                                    .findFirst()
                                    .get() : new NFSeConsulta();


                            if (Validate.isNullOrEmpty(nfSeConsulta.getSituacao())) {
                                if (StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_REGISTRADA)) {
                                    System.out.println("Nota fiscal " + nota.getIdNotaFiscal() + " não existente no ManagerSAAS, marcando como DESCARTADA!");
                                    nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
                                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                    nota.setProcessando(0);
                                    nota.setDadosBasicos(usuario, false);
                                    nota = (NotaFiscal) this.update(nota, usuario);
                                    // continue only skips the log line below. The note is still
                                    // reconciled again in the second pass.
                                    continue;
                                } else if (StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_AGUARDANDO_CONSULTA)) {
                                    System.out.println("Nota fiscal " + nota.getIdNotaFiscal() + " não existente no ManagerSAAS, marcando como DESCARTADA!");
                                    nota.setNfseStatus(NotaFiscal.NFSE_DESCARTADA);
                                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                                    nota.setProcessando(0);
                                    nota.setDadosBasicos(usuario, false);
                                    nota = (NotaFiscal) this.update(nota, usuario);
                                    continue;
                                }
                                this.registrarLog(nota, nota.getNfseStatus(), null, "Não foi possível obter o status do retorno da consulta pelo ID_INTEGRACAO: " + nota.getIdNotaFiscal(), null, null, usuario, null);
                            }
                        }
                    }
                }
                manter = new ManagerSaasServiceImpl();
                for (NotaFiscal nota : lote.getNotas()) {
                    String idNotaFiscal = nota.getIdNotaFiscal().toString();

                    NFSeConsulta nfSeConsulta = !retorno.isEmpty() ? retorno.stream()
                        .filter(nf -> idNotaFiscal.equals(nf.getIdintegracao()))
                        .findFirst()
                        .get() : new NFSeConsulta();

                    // The status held before the service status is applied, so
                    // processarNotaByStatus can act on the transition.
                    statusJacad = nota.getNfseStatus();
                    
                    // Any status rejected by isValidStatus makes the note an integration error.
                    // The raw value is appended to the existing retorno text.
                    if (NotaFiscal.isValidStatus(nfSeConsulta.getSituacao())){
                        nota.setNfseStatus(nfSeConsulta.getSituacao());
                    } else {
                        nota.setNfseStatus(NotaFiscal.NFSE_INTEGRACAO_ERRO);
                        nota.setRetorno(StringUtil.coalesce(nota.getRetorno(), "") + " Status incorreto retornado: " + nfSeConsulta.getSituacao());
                    }

                    
                    // Local values take precedence. Batch, note number, RPS and handle come from
                    // the service only while they are empty, and the batch id is linked together
                    // with the batch number.
                    if(Validate.isNullOrEmpty(nota.getLote()) && !Validate.isNullOrEmpty(nfSeConsulta.getNlote())){
                        nota.setLote(nfSeConsulta.getNlote());
                        nota.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());
                    }
                    
                    if(Validate.isNullOrEmpty(nota.getNumero()) && !Validate.isNullOrEmpty(nfSeConsulta.getNnota())){
                        nota.setNumero(nfSeConsulta.getNnota());
                    }
                    
                    //Numero RPS
                    if(Validate.isNullOrEmpty(nota.getNumeroRps()) && !Validate.isNullOrEmpty(nfSeConsulta.getNrps())){
                        nota.setNumeroRps(nfSeConsulta.getNrps());
                    }
                    
                    //inserir o handle na nota
                    if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(nfSeConsulta.getHandle())) {
                        nota.setHandle(nfSeConsulta.getHandle());
                    }
                    
                    processarNotaByStatus(statusJacad, nota, config, empresa, usuario, manter);
                    // A note left with a null status after processarNotaByStatus is not saved.
                    if(nota.getNfseStatus() != null){
                        nota.setDadosBasicos(usuario, false);
                        nota = (NotaFiscal) this.update(nota, usuario);
                    }
                }
            } catch (UnirestException e){
                e.printStackTrace();
                this.registrarLogLote(lote, lote.getStatus(), "Erro UnirestException durante o processamento do lote #" + lote.getIdNotaFiscalLote() + " número #" + lote.getNumeroLote(), e.getLocalizedMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
            } catch (ManagerSaasValidacaoException e){
                e.printStackTrace();
                lote.setStatus("INVALIDO");
                lote.setProcessando(0);
                lote.setEnviado(0);
                lote.setRetorno(e.getMessage());
                for (NotaFiscal nota : lote.getNotas()) {
                    nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
                    nota.setProcessando(0);
                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                    this.update(nota, usuario);
                }
                this.registrarLogLote(lote, lote.getStatus(), "Erro durante o processamento do lote #" + lote.getIdNotaFiscalLote() + " número #" + lote.getNumeroLote(), e.getLocalizedMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
            } catch (ManagerSaasAuthenticationException e){
                throw e;
            } catch (Exception e){
                e.printStackTrace();
                lote.setStatus("INVALIDO");
                lote.setProcessando(0);
                lote.setEnviado(0);
                lote.setRetorno(e.getMessage());
                for (NotaFiscal nota : lote.getNotas()) {
                    nota.setNfseStatus(NotaFiscal.NFSE_ERRO_ENVIO_LOTE);
                    nota.setProcessando(0);
                    nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_CONCLUIDO);
                    this.update(nota, usuario);
                }
                this.registrarLogLote(lote, lote.getStatus(), "Erro durante o processamento do lote #" + lote.getIdNotaFiscalLote() + " número #" + lote.getNumeroLote(), e.getLocalizedMessage(), lote.getStatus(), lote.getStatus(), usuario, null);
            }
            
            // This runs on every path that reaches here, including the two error catches above.
            // Notes set to NFSE_ERRO_ENVIO_LOTE count as finished, so a failed batch ends up
            // INVALIDO with processing concluded.
            this.verificarLoteFinalizado(lote, usuario);
            
            lote.setDadosBasicos(usuario, false);
            lote = (NotaFiscalLote) this.update(lote, usuario);
            System.out.println("fim processamento");
        } catch (ManagerSaasAuthenticationException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            throw new GenericException(e);
        }
        System.out.println("THREAD PROCESSAR LOTE: TIME: "+ (System.currentTimeMillis() - startTime) + " milliseconds");

        return lote;
    }

    /**
     * The next batch number is the last authorized batch plus one, and the local generator is
     * moved to it. For example, "41" gives 42, and 42 is stored. A non-numeric value throws
     * NumberFormatException.
     */
    private void adicionarNumeroLote(NotaFiscalLote lote, NFSeConsulta ultimaNotaAutorizada, Usuario usuario) throws GenericException, RemoteException {
        Integer numeroLote = null;
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNlote() != null) {
            numeroLote = Integer.valueOf(ultimaNotaAutorizada.getNlote());
            numeroLote++;
            executeQuery("update tb_generators set valor= " + numeroLote + " where gen = 'nfse_sequencia_lote" + StringUtil.retiraFormatacao(lote.get_cnpj()) + "' ", usuario);
        }
        // The local generator is used only when the service returned an entry with both RPS and
        // batch empty.
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() == null && ultimaNotaAutorizada.getNlote() == null) {
            numeroLote = QueryFactory.getGenerator().getGen("nfse_sequencia_lote" + StringUtil.retiraFormatacao(lote.get_cnpj()));
            System.out.println("Nao existe nfs-e no manager saas, utilizando o lote local -> " + numeroLote);
        }

        lote.setNumeroLote(numeroLote.toString());
    }

    /**
     * Notes get consecutive RPS numbers starting at the last service RPS plus one, and all carry
     * the batch number. The generator and the company series keep the last number used. For
     * example, last RPS "100" with three notes gives 101, 102 and 103, and 103 is stored.
     */
    private void adicionarRpsNotas(NotaFiscalLote lote, NFSeConsulta ultimaNotaAutorizada, Usuario usuario) throws GenericException, RemoteException {
        Integer numeroRps = null;
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() != null) {
            numeroRps = Integer.valueOf(ultimaNotaAutorizada.getNrps());
            numeroRps++;
        }
        if (ultimaNotaAutorizada != null && ultimaNotaAutorizada.getNrps() == null && ultimaNotaAutorizada.getNlote() == null) {
            numeroRps = QueryFactory.getGenerator().getGen("nfse_sequencia_rps" + StringUtil.retiraFormatacao(lote.get_cnpj()));
            System.out.println("Nao existe nfs-e no manager saas, utilizando o rps local -> N. RPS -> " + numeroRps);
        }
        for (NotaFiscal notaFiscal : lote.getNotas()) {
            notaFiscal.setNumeroRps(numeroRps.toString());
            notaFiscal.setLote(lote.getNumeroLote());
            numeroRps++;
        }
        // The loop leaves the counter one past the last number it assigned.
        numeroRps--;
        executeQuery("update tb_generators set valor= "+numeroRps+" where gen = 'nfse_sequencia_rps"+StringUtil.retiraFormatacao(lote.get_cnpj())+"' ", usuario);
        if(lote.getIdNotaFiscalEmpresa() != null){
            executeQuery("update tb_nota_fiscal_empresa_serie set numero = '"+numeroRps+"' where id_nota_fiscal_empresa = '" + lote.getIdNotaFiscalEmpresa() + "' ", usuario);
        }
    }

    /**
     * The batch closes only when every note is in a terminal status, and an empty list counts as
     * finished. A manually cancelled, over-attempts cancelled, discarded or send-error note makes
     * it INVALIDO instead of FINALIZADO. Otherwise the batch is left open for a later run.
     */
    private void verificarLoteFinalizado(NotaFiscalLote lote, Usuario usuario) {
        boolean loteFinalizado = lote.getNotas().stream()
                .allMatch(nota -> 
                    StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_AUTORIZADA, NotaFiscal.NFSE_CANCELADA, NotaFiscal.NFSE_CANCELADA_MANUALMENTE,
                                                        NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS, NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_DISPENSADA,
                                                        NotaFiscal.NFSE_DENEGADA, NotaFiscal.NFSE_ERRO_ENVIO_LOTE)
        );
        if(loteFinalizado){
            String loteStatus = "FINALIZADO";
            if(lote.getNotas().stream()
                    .anyMatch(nota -> 
                    StringUtil.in(nota.getNfseStatus(), NotaFiscal.NFSE_CANCELADA_MANUALMENTE, NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS,
                                                        NotaFiscal.NFSE_DESCARTADA, NotaFiscal.NFSE_ERRO_ENVIO_LOTE)
                )){
                loteStatus = "INVALIDO";
            }

            lote.setStatus(loteStatus);
            lote.setStatusProcessamento(NotaFiscalLote.PROCESSAMENTO_CONCLUIDO);
            lote.setProcessando(0);
        }
    }

}
